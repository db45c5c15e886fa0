/*
 * Checks by identity that ThreadLocalRandomSource hands out the calling thread's own
 * ThreadLocalRandom rather than some other Random.
 */
package random;

import static org.junit.Assert.assertSame;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import randomsource.RandomSource;

public class ThreadLocalRandomSourceTest {

    @Test
    public void handsOutTheCallingThreadsRandom() {
        RandomSource source = new ThreadLocalRandomSource();
        assertSame(ThreadLocalRandom.current(), source.getRandom());
    }
}
