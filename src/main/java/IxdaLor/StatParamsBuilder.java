/*
 * Builds a statistics parameter map from up to five values, leaving out each one that is null.
 */
package IxdaLor;

import java.util.HashMap;

public class StatParamsBuilder {

    public static HashMap<String, String> buildStatParams(String actModule, String toPage,
                                                          String toModule, String act_item, String act_itemIndex) {
        HashMap<String, String> params = new HashMap<>();
        if (actModule != null) {
            params.put("act_module", actModule);
        }
        if (toPage != null) {
            params.put("to_page", toPage);
        }
        if (toModule != null)
            params.put("to_module", toModule);
        if (act_item != null)
            params.put("act_item", act_item);
        // The key is act_itemindex in lower case, unlike the parameter; empty strings are still
        // added.
        if (act_itemIndex != null)
            params.put("act_itemindex", act_itemIndex);
        return params;
    }
}
