/*
 * Small static helpers: a whole-second clock, an int code for each SourceType, and random numbers.
 */
package by.pellevan.saykit.utils;

import by.pellevan.saykit.models.SourceType;

import java.util.Random;

public class Utils {
    public static int getCurrentTimestamp() {
        // Integer division drops the milliseconds, so 1699999999999 ms becomes 1699999999.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int SourceTypeToInt(SourceType type) {
        switch (type) {
            case Free: return 1;
            case Ads: return 2;
            case SoftCurrency: return 3;
            case HardCurrency: return 4;
            case IAP: return 5;
        }
        // A type with no case gives 0, and a null type throws NullPointerException at the switch.
        return 0;
    }

    // random nine-digit number in [100000000, 900000000)
    public static int GetRandomRequestNumber() {
        return new Random().nextInt(800000000) + 100000000;
    }

    // random number in [0, maxExcl)
    public static int GetRandomNumber(int maxExcl) {
        // maxExcl must be positive, otherwise nextInt throws IllegalArgumentException.
        return new Random().nextInt(maxExcl);
    }
}
