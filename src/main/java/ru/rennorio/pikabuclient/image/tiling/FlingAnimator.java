/*
 * Computes the positions of a fling. start() fixes a unit direction, a duration and a total
 * distance from the initial velocity. The caller then calls computeScroll with the fraction of the
 * fling completed and reads getCurrentX and getCurrentY. Positions follow the quartic ease-out
 * 1-(1-f)^4 along the direction. They are capped at the min or max bound the fling is moving
 * toward, but only if the start point is within that bound. start must be called before
 * computeScroll, because computeScroll depends on the distance, direction and duration that start
 * sets.
 */
package ru.rennorio.pikabuclient.image.tiling;

/*
 * Fling mechanism similar to the one of android.widget.OverScroller.
 */
public class FlingAnimator {

    private int startX;
    private int startY;

    private int currentX;
    private int currentY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int endX;
    private int endY;

    private int duration;
    private int distance;

    private double dirX;
    private double dirY;

    private double currentVelocity;

    /** Get the duration planned */
    public int getDuration() {
        return duration;
    }

    /** Get X position */
    public int getCurrentX() {
        return currentX;
    }

    /** Get Y Position */
    public int getCurrentY() {
        return currentY;
    }

    /** Start fling. After calling start(), call computeScroll() to calculate the positions */
    public void start(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY) {
        this.startX = startX;
        this.startY = startY;

        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;

        // velocity is the speed magnitude and dirX/dirY form a unit vector; for example, (300,
        // 400) gives 500 and a direction of (0.6, 0.8).
        double velocity = Math.hypot(velocityX, velocityY);
        dirX = velocityX / velocity;
        dirY = velocityY / velocity;

        // Duration grows with the cube root of speed; for example, 1000 px/s gives 50 × 10 = 500
        // ms.
        duration = (int) Math.round(50 * Math.pow(Math.abs(velocity), 0.3333333333333333));
        // Chosen so the ease-out curve starts at the fling speed, since its initial slope is 4 ×
        // distance / duration. For example, 1000 px/s over 500 ms gives 1000 × 500 / 4 / 1000 =
        // 125 px.
        distance = (int) Math.round(velocity * ((double) duration) / 4 / 1000);

        // Resting position at fraction 1, after the same capping as the live positions.
        endX = computeX(1);
        endY = computeY(1);
    }

    /** Compute the animation offset at given fraction */
    public void computeScroll(float fraction) {
        // Fractions above 1 are treated as 1. Easing maps 0.5 to 1 - 0.5^4 = 0.9375 of the
        // distance.
        fraction = Math.min(fraction, 1);
        float inverseValue = 1.0f - fraction;
        float interpolated = 1.0f - (float) Math.pow(inverseValue, 4.0);

        currentX = computeX(interpolated);
        currentY = computeY(interpolated);

        // Uses the raw fraction, not the eased one; with 125 px over 500 ms, fraction 0.5 gives 4
        // × 125 × 1000 × 0.125 / 500 = 125 px/s.
        currentVelocity = computeVelocity(fraction);
    }

    private int computeX(float fraction) {
        int currentX = (int) Math.round(startX + distance * fraction * dirX);
        // Cap to scroll limits
        if (dirX > 0 && startX <= maxX) {
            currentX = Math.min(currentX, maxX);
        } else if (dirX < 0 && startX >= minX) {
            currentX = Math.max(currentX, minX);
        }
        return currentX;
    }

    private int computeY(float fraction) {
        int currentY = (int) Math.round(startY + distance * fraction * dirY);
        // Cap to scroll limits
        if (dirY > 0 && startY <= maxY) {
            currentY = Math.min(currentY, maxY);
        } else if (dirY < 0 && startY >= minY) {
            currentY = Math.max(currentY, minY);
        }
        return currentY;
    }

    private double computeVelocity(float fraction) {
        // Derivative of the quartic ease-out distance curve
        return 4 * distance * 1000 * Math.pow(1.0f - fraction, 4.0f - 1.0f) / duration;
    }

}
