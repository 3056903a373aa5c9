/*
 * Declares an Application subclass that adds nothing, so it relies entirely on inherited
 * behaviour.
 */
package com.dalmevia.aquacity;

import com.branotro.Application;

public class AquaCity extends Application {
    
}
