package com.eltaria.flash.light;

/**
 * The attribute ids that BatteryView reads, built in the static initializer.
 */
public final class ResourceIds
{
    public static final int[] customViewAttrs;

    /**
     * Runs once, when the class is first used.
     */
    static
    {
        // Public array assigned once. Its elements can still be changed by any caller.
        customViewAttrs = new int[]{2130903115, 2130903275, 2130903276, 2130903339, 2130903424};
    }
}
