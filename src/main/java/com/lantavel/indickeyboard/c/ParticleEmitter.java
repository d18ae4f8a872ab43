/*
 * Spawns a burst of particles at one point and drives them frame by frame. updateAndDraw advances
 * the still-active particles and then draws them, and once a pass finds none active the emitter
 * reports finished.
 */
package com.lantavel.indickeyboard.c;

import android.content.Context;
import android.graphics.Canvas;

public class ParticleEmitter {
    private int state;
    private Particle[] particles;

    public ParticleEmitter(int n, int xPos, int yPos,Context context)
    {
        state = 0;
        particles = new Particle[n];
        for (int i = 0; i < particles.length; i ++)
        {
            // Every particle gets lifetime 50, spread 30 and a maximum scale of 4.
            particles[i] = new Particle(xPos, yPos, 50, 30, 4,context);
        }
    }
    public void updateAndDraw(Canvas canvas)
    {
        boolean done = true;
        if (state != 1) {
            for (int i = 0; i < particles.length; i++) {

                if (particles[i].isActive()) {
                    particles[i].update();
                    done = false;
                }
            }
            // Set only in a pass that updated nothing, so finishing comes one frame after the last
            // particle goes inactive.
            if (done) {
                state = 1;
            }
        }
        drawParticles(canvas);
    }
    public boolean isFinished()
    {
        if (state == 1)
            return true;
        return false;
    }

    public void drawParticles(Canvas canvas) {
        for (int i = 0; i < particles.length; i ++)
        {
            if (particles[i].isActive())
                particles[i].draw(canvas);
        }

    }

}
