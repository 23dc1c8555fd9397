/*
 * Describes one API by its name and by comma lists of its allowed encrypt and decrypt types. One
 * type of each is picked at random when the object is built. Types are single digits from 0 to 2,
 * and anything else falls back to "0". Instances are compared and hashed by name alone.
 */
package com.dalnorix.library.encrypt;

import android.text.TextUtils;

import java.util.Random;

public final class EncryptApiInfo {
    final String apiName;

    final String validEncryptTypes;
    final String encryptType;

    final String validDecryptTypes;
    final String decryptType;

    public EncryptApiInfo(String apiName, String validEncryptTypes, String validDecryptTypes) {
        // Null or empty inputs become "" or "0", so no field is ever null.
        this.apiName = TextUtils.isEmpty(apiName) ? "" : apiName;

        this.validEncryptTypes = TextUtils.isEmpty(validEncryptTypes) ? "0" : validEncryptTypes;
        this.validDecryptTypes = TextUtils.isEmpty(validDecryptTypes) ? "0" : validDecryptTypes;

        this.encryptType = randomType(this.validEncryptTypes);
        this.decryptType = randomType(this.validDecryptTypes);
    }

    private String randomType(String types) {
        if (TextUtils.isEmpty(types)) {
            return "0";
        }

        // A list of only commas, such as ",", splits to an empty array, and the length check turns
        // that into "0".
        String[] split = types.trim().split(",");
        // 最少有一个类型
        if (split.length < 1) {
            return "0";
        }

        // With "0, 2" either "0" or "2" is chosen. With "1,3", a draw of "3" is logged and
        // replaced by "0".
        String type = split[new Random().nextInt(split.length)].trim();
        if (!type.matches("[0-2]")) {
            EncryptLog.error("EncryptApiInfo '" + apiName + "'" + " contains error "
                    + "type: " + types + "; example: 0,1,2; default type='0'");
            return "0";
        }

        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EncryptApiInfo)) return false;

        EncryptApiInfo that = (EncryptApiInfo) o;

        // Two infos with the same name but different types are equal.
        return apiName != null ? apiName.equals(that.apiName) : that.apiName == null;

    }

    @Override
    public int hashCode() {
        return apiName != null ? apiName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "{" +
                "apiName='" + apiName + '\'' +
                ", validEncryptTypes='" + validEncryptTypes + '\'' +
                ", encryptType='" + encryptType + '\'' +
                ", validDecryptTypes='" + validDecryptTypes + '\'' +
                ", decryptType='" + decryptType + '\'' +
                '}';
    }
}
