/*
 * Holds two fixed RSA key groups, ids 4 and 5, which are put into keyGroups when an instance is
 * built. Each value has the shape DefaultEncryptor reads from config.rsaKeyGroups. First comes the
 * Base64 key that rsaEncrypt loads with X509EncodedKeySpec to wrap session keys and data. Second
 * comes the Base64 key that rsaDecrypt loads with PKCS8EncodedKeySpec to unwrap response keys.
 */
package com.dalnorix.library.encrypt;

import android.util.Pair;

import java.util.HashMap;

/**
 * The built-in key groups, in force until N41 hands out new ones. Each group is a pair of Base64 DER
 * RSA keys: first the request key (X.509 public key; the server holds its private half and reads
 * requests with it), then the response key (PKCS#8 private key; the server writes answers with its
 * public half). Generated for this project.
 */
final class DefaultKeyGroupSource {
    /**
     * Package-private and mutable: every instance starts with the same two groups, and code in the
     * package can add or replace groups by id.
     */
    final HashMap<Integer, Pair<String, String>> keyGroups = new HashMap<>();

    DefaultKeyGroupSource() {
        // The map key is the group id, the number DefaultEncryptor writes as the third nns_codec
        // field for the group it picks.
        keyGroups.put(4, new Pair<>(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoZwobHqZIKPjFDcXkVeVdbAqyq5JHU+E59d0nVZ8pJT/4OXgILPv"
                + "PhC9aP5UYL4f6xfOtL0Ey2aciflsrnwP7/00bnEyjkzCeHM0J2cW4VZwlLhcqV62WMXL5DAanTxM5QfSzTq2RhJW2iuFFGOM"
                + "s6sMWR/VUp7nHQx68Ha4ZMIMKNckX7qQGhP0E4K70VVNjg5hTQ67xFVg/IGLxUMXxmlB3S4BZbI8hdAgWluozUD40sGJzlG1"
                + "oLREW7ToTvylTo+lzaZMWEKh1MwLr4icDoS3AxGaGA4TQCdQtBctKZm40GcR2883fLWd4LL5HR27QyrV7BRyakWLyLW89VT9"
                + "pwIDAQAB",
                "MIIEoGKKNVHEQecdzbcZ4y8RDXOLBAUSQBzrgcGyNtDHEzGUQKFaubjct8eVoqZlcJw9DsV9LUX9+5OywmGeiVQO8RhjwqXb"
                + "5dF4K0Dw2ZVHRVUnbzHXmPeQmKG7oz2p3KW3BOjon8So3CL8FngTxp08o5gkH1Po4D8eTsFiLDu3K4xLgOFG70mcdazrxLKU"
                + "tb2R/1EXbysOBttIaAeOoKz2gI7LNpyq29b6ITJgg6sm1uZ+mhx0QVePCcD1uy/z3LmRQTtWF40/2foJj+g/+HYTMlkctPyt"
                + "R3TxWyX6N81PiXMF82TDxL77lqO0D9is422HvzTc3HX/EdoSM5Vjbo88fq3TYLxH1rbzFEPSBG4Y04RFpAHfKo23rqke5VFQ"
                + "XKRxuZN/TvQKXOYLecPRESyJlpr58KKiN5PkIW6y5PGK3IGQIQHOUquqovVMJZRbQZ45z1VBGw8bgVrRpW584lTjw1aCqsp8"
                + "hwu1MhbaalIagkD+fwoq8vRfHW6SjWn7/fVNgKChJPWCikuW4edtrnrp8O8l52XkLlruNUMrnFdioxXVfHxHnXlUX3AFEb/g"
                + "xgPI0GEsMP5qkCWij+Re259ZYdocEH3Tvigo7O6KCfJnnf5LQvxGH3bBllPATZztyNBaBNXFpwoxbeMX7vAt2QNQd7ysbx9X"
                + "LbNfEKep4teJUiR1Nz5ifOEcPUZjrtsR6pYlpWjoc4S/nCy7TLOe0+z/v4dqkggZNly6+PcbqEQDcYDs5JHItCB59pEX9JmM"
                + "t9v7eZfGIkEVr82z/ynGaroBet6+u6zlt8Kh8s+mTxIyk6Eq3WigHZEYZwbQ9i2GnEGkNiL5n74g/TKrvliFh6DXXewaDAo4"
                + "pJiUV6EVWoE0Z6Ja1dxwJQLpGdU3071tZUKG9MCYX81G+yRU3DPUxqin2dYRcGIBSQkG2PrYVfpVpN/2Qn2rHi2tpT1HxuR9"
                + "ZYq1yRLlYsUJIS+FLPqOSPd7JYbyo/4t0uUPngGn60lr37/uMDYR1LJaZA7qkdbcl+7vmr2ZLW2Qy6/n+ZZkYJrJLR1Q8rEV"
                + "3oPUvMg0I6xim82lK0KlF66rMN0S0L/b7Gy8uvI76YKDtCYyBN9tDvr5uuw8zs7uGrreOXNFJhgKQstxPlUjwF54DYWOU5mC"
                + "UFzy9zFoDyxLHnXCLQt7CrbBLijakxhEieojsX8gdvHucZGAsT7PvSFsL3oES150veHiHVLlUT/fw+7vnKQcb5/1OFYsiU9a"
                + "ewpKtQw6w6eA1rwN2ZaLfurgLpXIUCqMNUYKXGFqUdntGx315VOdgXzq/9M4NMpX7C+51O/zs1KH0R9ltQCR1BNJeTdfkYV7"
                + "ITD9Gimevb/i7Ti5ufKdVSfQmiYR74BETv9UmqibLErhPkl/J91kiM6ka+ZAgs3krPvh1vaEC50saITuxkiiw8e1jlM5z8yY"
                + "dcv78aIEBtOSCT7vcbEF0WI44begv7WlZCU32GOe33d6R+H4Ga6bXGQzpDWmOilcGrHNe1tVV4v/PTTEGUt5U6WfvYaL6IEt"
                + "/92Krtk6gPPs3RXw70eLSC6Xtkp9y8jaYU3n9nCtIUnwPVqLH/5Ou6h5RSvRAB1H/oY/hIyRyTkXxkKc9JjxcNP="));
        // Group 5 has the same layout. If both ids are among the usable groups, each encode picks
        // one of them at random.
        keyGroups.put(5, new Pair<>(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt8/OxOny7wGcfNQu6JLvyFZ1gE6I+eJxMX2WyFObjLvSnbLksFg8"
                + "LNP5FpkGjyHTTdNCzABCLkI0lDt33Cnpv0I0wrCM+dm5yAw87EH+C82tzrZTWVw5CE7AgyNfjgtJ9DJTxeBMrLK14oUaFO/l"
                + "otJsNxEEyWHi2x3UZ6rlBYQrnJcqXS8cmxYsjkiQiDoTtXQiRWI5zOLUyZCKL4ice8qkxPh8Xv4WTTrmI+GY4jWnxNY+Vr0d"
                + "0T/Q3A1zJ6VZ1TnJ7EjrO0NmYTLo3t7MPDXTgNLm8yaokFiF6BGllkyS41RZHCPPM6OwPA+Iczi4MJTf5g63iTRzE98r91cH"
                + "zwIDAQAB",
                "MIIEuVNZFOATLtxhsykN8f0THFVCOPEHEXsqhxEnDcVFCyQHLUSYPP8m3+JT3mgOU1yaRBVOIQ406C769WWf48ijVyHd0jiI"
                + "W5q7xIWkslgUMwJjMN5vphlbrLREmWdqi3tjIONpZhx3P0IfCVJ+Ivs3D1yI5DEiN6xOGrvrJ+0bI4q6GHz6FEpO0tg8zNhl"
                + "O5/7YxK4yv+YJNguNSe+L+aQlxj7nNzOnzVO70kE8htR0FIldxONsJLChulL2YfHSmKr349VikRP8sXYgYs/R+4+dx6xCQ+5"
                + "Rs2tra/Pmgva4s3OmEzk9WGGCbPO3WAxpYm2RjQN/kA3bYl0JelVTB+l+wcBCSOmAcJP28q15k2DRtWg0ds2x5rduieVVKMH"
                + "onaX3clzUfNQGKERteMFKcsAcvekEiF6sNEAUjqHUrNfvqBwZ5xxysUieEFirREGC2L8q4CGK757/gGCA2B5zF0wBnr3wVpv"
                + "l5YAgG6afDOH7glRomcPV01vjQrMOCsBXZ2rBLodG+/2G3noZwTVVbrcO9HFFbOZiEaYVhJq26KD6lypQkDzEXiECKlgmex4"
                + "zZSvRAcD22Cj5KAbWW1Utfn/n8h+SM0lDZ9MHuX/EjwHan13U0zUC7Zt+rtVoZFLKMPoFiqytbN0ibaTOOd+q4xix7097b0/"
                + "0H9yV5VGB/ciiqkfAt6fR6TarGXP060OmZ2kLCg3h+MFgAovByjs2B3IhImjHjhmEt30DLoLKQWVvLW0umj3P1f/peTyrGAF"
                + "DaMDNIzFcUNA1JdmlLQJkN5pTcPLlgdTwvaGvX7DvRYmNItx2ApoCdUDTUDCxEk/G/vRRtV6Bf79YPiT6gDAKt5XQGEZsGLH"
                + "QEpwTokRULBpxNvB8xdlTzoV1QNpDYMtm4KH7qXEhsdJe1O3WKepexdQRMAMwIDGUTd2rd49eSTkcnIsfzyLYb5FaivdmiJR"
                + "CMqZyxhb3opQY7NnHg1tY43Zc6MsMTIeT9OeKJwnH+shDHpxcFinlqqDvYxYq9Pt/qCkvAxhY+S0rKtKsjqXrZGIJBjxieny"
                + "pEvm4mx0Tgg9+4AJmVzPm4pQtoQDBizSsB1uhxj+vQFObVV54sXWeEg+qJ2x0kbpIYxe48gc0Bx/JUxwuqqRKgki678/qAh8"
                + "GqytiJdvFuU/bLhfiHq5yGCLHC8U2egmBzrxyJf2QDBqLA2PuNBJ5puVpDvMUL2jD92LSd3KLLzcPEd2JRjHousOmJuKePe0"
                + "0bwhmEuY+ss1oioOb8+bwKHlIVOQiQwUzApkbDymo6TT+9ULFL0sprYFFAR+B2NUCWP1j1ubygFnEBKz3IqlhebdvKLUka3B"
                + "9cYwrP5ZFrItcgZTnNCfH6nmYr1lZtqBLew+4RwouB7t4YoUmmehQm8OWlNcfSZO1JW/6x2jGcCdohiWmMN2Lr1D/GGdD0Oj"
                + "94mVinb4ApGEGpDKFbLqE5vZnGNC0Hguc2/DcwKbjcJeVWuD0PuF8uex1GJoPjudeF9rBvwIcEqoFEKJVRd7PfaVjmHIgMT4"
                + "r3YV70R8ghanR8OB5jf7+cRO0eV2M+diRHgvC5yNYDTceOuDjLKyedBeTf+jrwx89LuHDzia4SSN3+SSbKA1/4M="));
    }
}
