/*
 * Decides whether an enterprise record is complete. Person type, tax regime and neighborhood must
 * be set, placeholder ids count as unset, and the full check also needs both certificate file
 * names. The && chain makes each null test guard the getter after it, but a null enterprise throws
 * NullPointerException on the first getter.
 */
package com.taltania.zcanitappenterprise.utils;

import com.taltania.zcanitappenterprise.model.Enterprise;

public class EnterpriseUtils {

    /**
     * A regime id equal to this value fails both completeness checks, as if no regime had been
     * chosen.
     */
    private static final int REGIMEN_SAT_TEMP_ID = 22;

    /**
     * Plays the same role as the regime placeholder, for the neighborhood id.
     */
    private static final int NEIGHBORHOOD_TEMP_ID = 145251;

    public static boolean isAllEnterpriseDataCompleted(Enterprise enterprise) {
        return (enterprise.getType() != null && !enterprise.getType().isEmpty() &&
                enterprise.getRegimenSAT() != null && enterprise.getRegimenSAT().getRegimenId() != null &&
                !enterprise.getRegimenSAT().getRegimenId().equals(REGIMEN_SAT_TEMP_ID) &&
                enterprise.getNeighborhood() != null && enterprise.getNeighborhood().getNeighborId() != null &&
                !enterprise.getNeighborhood().getNeighborId().equals(NEIGHBORHOOD_TEMP_ID) &&
                isCSDUploaded(enterprise));
    }

    public static boolean isEnterpriseDataCompleted(Enterprise enterprise) {
        return (enterprise.getType() != null && !enterprise.getType().isEmpty() &&
                enterprise.getRegimenSAT() != null && enterprise.getRegimenSAT().getRegimenId() != null &&
                !enterprise.getRegimenSAT().getRegimenId().equals(REGIMEN_SAT_TEMP_ID) &&
                enterprise.getNeighborhood() != null && enterprise.getNeighborhood().getNeighborId() != null &&
                !enterprise.getNeighborhood().getNeighborId().equals(NEIGHBORHOOD_TEMP_ID));
    }

    /**
     * Only the file names are checked, not the files; a cert name of "a.cer" with an empty key
     * name gives false.
     */
    public static boolean isCSDUploaded(Enterprise enterprise) {
        return (enterprise.getCertFileName() != null && !enterprise.getCertFileName().isEmpty() &&
                enterprise.getKeyFileName() != null && !enterprise.getKeyFileName().isEmpty());
    }
}
