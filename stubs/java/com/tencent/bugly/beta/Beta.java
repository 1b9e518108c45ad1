// Stand-in for the Bugly upgrade service: there is no upgrade server here, so no upgrade is ever found.
package com.tencent.bugly.beta;

public class Beta {

    public static void checkUpgrade() {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
