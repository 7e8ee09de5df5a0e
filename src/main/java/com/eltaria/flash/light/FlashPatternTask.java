/*
 * Blinks the flash from a background loop: each character of an alternating pattern turns
 * FlashService on for '0' or off otherwise, then holds for interval milliseconds.
 */
package com.eltaria.flash.light;

final class FlashPatternTask implements Runnable {
    private int index;
    private long interval;
    private String pattern;
    private FlashService service;

    FlashPatternTask(FlashService service, long interval) {
        this.service = service;
        this.interval = interval;
        this.index = 0;
        this.pattern = "0101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101";
    }

    @Override
    public final void run() {
        // Ends at the pattern's end or once FlashService.running is false; index is never reset,
        // so a rerun after the end does nothing.
        while ((this.index < this.pattern.length()) && (FlashService.running))
        {
            if (this.pattern.charAt(this.index) == '0')
                this.service.turnOn();
            else
                this.service.turnOff();
            try {
                Thread.sleep(this.interval);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.index += 1;
        }
    }
}
