/*
 * Checks that VodMediaSourceFactory.create returns a DefaultRandom that is neither
 * RandomBase.Default nor the same object as an earlier call's result.
 */
package app.vod.factory;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import random.RandomBase;
import randomimpl.DefaultRandom;

public class VodMediaSourceFactoryTest {

    // Unlike its base, which hands out the shared platform default, the VOD factory makes a
    // random source of its own on every call.
    @Test
    public void eachCallMakesItsOwnSource() {
        VodMediaSourceFactory factory = new VodMediaSourceFactory();
        RandomBase first = factory.create();
        assertTrue(first instanceof DefaultRandom);
        assertNotSame(RandomBase.Default, first);
        assertNotSame(first, factory.create());
    }
}
