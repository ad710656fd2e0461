package de.welbevo.logistiqo;

import java.util.Map;

public class SetSymbologies {

    public static void setOn(Map<String, Object> profile_config) {

        profile_config.put("DEC_CODE128_ENABLED", true);
        profile_config.put("DEC_GS1_128_ENABLED", true);
        profile_config.put("DEC_QR_ENABLED", true);
        profile_config.put("DEC_CODE39_ENABLED", true);
        profile_config.put("DEC_CODE39_FULL_ASCII_ENABLED", true);
        profile_config.put("DEC_DATAMATRIX_ENABLED", true);
        profile_config.put("DEC_UPCA_ENABLE", true);
        profile_config.put("DEC_EAN8_ENABLED", true);
        profile_config.put("DEC_EAN13_ENABLED", true);

        profile_config.put("DEC_AZTEC_ENABLED", false);
        profile_config.put("DEC_CODABAR_ENABLED", false);
        profile_config.put("DEC_I25_ENABLED", false);
        profile_config.put("DEC_PDF417_ENABLED", false);

        profile_config.put("DEC_CODE39_MAX_LENGTH", 25);

        profile_config.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);

        // This is for use with the 2D scanner rather than the imager, do not use for imager scanning
        // This mode puts the decoder into "window mode" where the software will only decode items as long
        // as they are inside the camera's crosshairs.  This allows the user to specify which specific barcode
        // they want the software to read.
        profile_config.put("DEC_WINDOW_MODE", true);

        //Disable Bad Read Notification
        profile_config.put("NTF_BAD_READ_ENABLED", false);
    }

}
