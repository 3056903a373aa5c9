/* Stand-in for the game's native libraries libbox2d and libcocosdenshion: empty, so that loading them works. */
