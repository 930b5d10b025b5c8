package app.ui.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.realsil.android.bbproapplication.R;

/**
 * Lists the libraries the app is built with (libs/pom.xml), each with its version and licence.
 */
public class DependenceFragment extends Fragment {
    private static final String APACHE = "Apache License 2.0";
    private static final String AOSP = "The Android Open Source Project";

    /** group:artifact, version, licence, copyright holder, what the app uses it for. */
    static final String[][] LIBRARIES = {
            {"androidx.appcompat:appcompat", "1.2.0", APACHE, AOSP, "Toolbars, themes and compat widgets"},
            {"androidx.core:core", "1.3.0", APACHE, AOSP, "Compat helpers for older Android versions"},
            {"androidx.fragment:fragment", "1.2.5", APACHE, AOSP, "Pages and dialogs"},
            {"androidx.lifecycle:lifecycle-runtime", "2.2.0", APACHE, AOSP, "Lifecycle-aware components"},
            {"androidx.preference:preference", "1.1.1", APACHE, AOSP, "Settings screens"},
            {"androidx.recyclerview:recyclerview", "1.1.0", APACHE, AOSP, "Lists"},
            {"androidx.cardview:cardview", "1.0.0", APACHE, AOSP, "Cards"},
            {"androidx.viewpager2:viewpager2", "1.0.0", APACHE, AOSP, "Swiped pages"},
            {"androidx.room:room-runtime", "2.2.5", APACHE, AOSP, "The settings database"},
            {"com.google.android.material:material", "1.2.1", APACHE, AOSP, "Material components"},
            {"io.reactivex.rxjava2:rxjava", "2.2.6", APACHE, "RxJava Contributors", "Reactive streams"},
            {"io.reactivex.rxjava2:rxandroid", "2.1.1", APACHE, "The RxAndroid authors", "Main-thread scheduler"},
            {"com.tencent.bugly:crashreport", "4.1.9.3", "Bugly Software License 1.0", "Tencent", "Crash reports"},
            {"no.nordicsemi.android:log", "2.3.0", "BSD 3-Clause License", "Nordic Semiconductor ASA", "nRF Logger sessions"},
            {"org.bytedeco:ffmpeg", "7.1.1-1.5.12", "GNU Lesser General Public License 2.1 or later", "The FFmpeg developers", "AAC encoding of voice prompts"},
            {"org.jetbrains.kotlin:kotlin-stdlib", "2.2.0", APACHE, "JetBrains s.r.o. and Kotlin contributors", "Kotlin standard library"},
    };

    public static DependenceFragment newInstance() {
        return new DependenceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtk_fragment_local_rows, container, false);
        LinearLayout rows = view.findViewById(R.id.ll_local_rows);
        for (String[] library : LIBRARIES) {
            View row = inflater.inflate(R.layout.rtk_item_dependence, rows, false);
            ((TextView) row.findViewById(R.id.tvAppName)).setText(library[0]);
            ((TextView) row.findViewById(R.id.tv_version_code)).setText(getString(R.string.rtk_dependence_version, library[1]));
            ((TextView) row.findViewById(R.id.tv_copyright)).setText("© " + library[3] + " · " + library[2]);
            ((TextView) row.findViewById(R.id.tv_description)).setText(library[4]);
            rows.addView(row);
        }
        return view;
    }
}
