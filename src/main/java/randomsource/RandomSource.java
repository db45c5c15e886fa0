/*
 * Abstract supplier of a java.util.Random; subclasses choose which instance getRandom returns.
 */
package randomsource;

import java.util.Random;

/** A source of random numbers. */
public abstract class RandomSource {

    public abstract Random getRandom();
}
