/*
 * Generates a random UUID string and removes its dashes, leaving 32 hex characters.
 */
package com.lannevel.stat.boxtracker.id;

import java.util.UUID;

public class UuidGenerator {

    /**
     * Generate uuid.
     *
     * @return uuid.
     */
    public static String generate() {
        return UUID.randomUUID().toString()
                .trim().replaceAll("-", "");
    }
}
