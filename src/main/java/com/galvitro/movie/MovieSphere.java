/*
 * Contract for a sphere object that draws a movie frame.
 */
package com.galvitro.movie;

public interface MovieSphere {
    void draw();
}
