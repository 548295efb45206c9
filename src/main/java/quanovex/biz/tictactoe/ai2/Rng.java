package quanovex.biz.tictactoe.ai2;

//combined generator: two multiply-with-carry steps, an xorshift and a linear congruential step
public class Rng {
    /**
     * Fixed seeds make the sequence the same on every run, and the shared static state makes it
     * order-dependent.
     */
    private static int x = 120983342, y = 923547134, z = 389342381, w = 993512744;

    public static int nextInt() {
        x = 36969 * (x & 0xFFFF) + (x >>> 16);
        y = (y & 0xFFFF) * 18000 + (y >>> 16);

        z ^= z << 17;
        z ^= z >>> 13;
        z ^= z << 5;

        int multiplier = 69069;
        int increment = 326283925;

        w = (multiplier * w) + increment;

        return ((x << 16) + y ^ w) + z;
    }

    public static int nextIntBelow(int k) {
        int num = nextInt();
        // Keeping the low 27 bits gives a non-negative value, so the remainder lies in 0..k-1 for
        // positive k; small values are slightly favoured.
        num &= 0x07FF_FFFF;

        return num % k;
    }

    public static long nextLong() {
        // The second int is masked to its 32 bits before the OR, so it fills only the low half.
        return ((long) nextInt()) << 32 | (nextInt() & 0xFFFFFFFFL);
    }
}
