/*
 * Prepares the text and speech model files for one voice by copying them from the app's assets
 * into its files folder the first time they are asked for, and keeps their absolute paths for the
 * synthesizer. The text model is the same for all voices, while the speech model's file name is
 * built from voiceType. A missing asset throws IOException from the constructor.
 */
package tts;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline model files of one voice: copied from the app's assets into its files folder,
 * where the synthesizer reads them. Throws when the assets do not hold them.
 */
public class OfflineResource {
    public static final String TEXT_MODEL = "tts_text_model.dat";
    public String textModelFile;
    public String speechModelFile;

    public OfflineResource(Context context, String voiceType) throws IOException {
        textModelFile = copyAsset(context, TEXT_MODEL);
        // The voiceType goes into the file name as given, so a type with no matching asset makes
        // open() throw.
        speechModelFile = copyAsset(context, "tts_speech_model_" + voiceType + ".dat");
    }

    public String getTextModelFile() {
        return textModelFile;
    }

    public String getSpeechModelFile() {
        return speechModelFile;
    }

    private static String copyAsset(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        // An existing copy is used as it is and never copied again.
        if (!file.exists()) {
            // The try-with-resources block closes both streams, even when a read or write throws.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return file.getAbsolutePath();
    }
}
