package com.velrelor.image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts memory cache hits and misses.
 */
class Stats {

    final AtomicInteger hits = new AtomicInteger();
    final AtomicInteger misses = new AtomicInteger();
}
