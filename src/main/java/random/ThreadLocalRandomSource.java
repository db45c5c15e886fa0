package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import randomsource.RandomSource;

/** Implementation of RandomSource that hands out Java's ThreadLocalRandom. */
public final class ThreadLocalRandomSource extends RandomSource {

    @Override
    public Random getRandom() {
        // Bound to the calling thread; callers should not pass it on to other threads.
        return ThreadLocalRandom.current();
    }
}
