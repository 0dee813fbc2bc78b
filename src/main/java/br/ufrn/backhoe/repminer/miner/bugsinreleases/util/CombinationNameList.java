/*
 * Holds a list of strings whose entries may be delimiter-joined combinations, with a lookup that
 * ignores element order.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.util;

import java.util.ArrayList;

public class CombinationNameList extends ArrayList<String> {

    /**
     * When obj contains the delimiter, counts equal pairs between obj's tokens and the elements of
     * each stored entry that also contains it, and succeeds once the count equals the token count.
     * With "," as the delimiter, "a,b" matches a stored "b,a" and also "a,b,c". Without the
     * delimiter, the lookup is exact list membership.
     */
    public boolean containsCombination(String obj, String delimiter) {

        if (obj.contains(delimiter)) {

            String[] tokens = obj.split(delimiter);
            int mustFind = tokens.length;
            int found = 0;

            for (String pCombination : this) {

                if (pCombination.contains(delimiter)) {

                    for (String elem : pCombination.split(delimiter)) {

                        for (String token : tokens) {

                            if (elem.equals(token)) {

                                found++;

                            }

                        }

                    }

                    if (found == mustFind) {
                        return true;
                    } else {
                        found = 0;
                    }

                }

            }

            return false;

        } else {
            return super.contains(obj);
        }

    }

}
