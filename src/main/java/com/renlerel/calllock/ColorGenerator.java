package com.renlerel.calllock;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A fixed set of avatar colours, one picked at random for each letter avatar.
 */
public class ColorGenerator {
    public static ColorGenerator PALETTE = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4db6ac, 0xff81c784, 0xffff8a65, 0xffa1887f, 0xff90a4ae));

    private final List<Integer> colors;
    private final Random random = new Random();

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }
}
