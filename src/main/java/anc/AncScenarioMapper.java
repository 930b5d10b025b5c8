package anc;

import android.content.Context;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.model.AncGroup;

import java.util.ArrayList;

/** Turns the earbuds' ANC group into the list's scenarios, named by their kind. */
public class AncScenarioMapper {
    public static ArrayList<AncScenario> fromAncGroup(Context context, AncGroup group) {
        String[] names = context.getResources().getStringArray(R.array.anc_scenario_names);
        ArrayList<AncScenario> scenarios = new ArrayList<>();
        for (int i = 0; i < group.scenarioTypes.length; i++) {
            int type = group.scenarioTypes[i] & 0xFF;
            String name = type < names.length ? names[type] : context.getString(R.string.anc_scenario_other, type);
            scenarios.add(new AncScenario(i, i, name));
        }
        return scenarios;
    }
}
