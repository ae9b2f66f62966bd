/*
 * An ArcMotion whose path bends one fixed way on screen. A horizontal move bows toward larger y, a
 * vertical move bows toward larger x, and a steep diagonal puts its control point straight below
 * the end point whichever way the view travels. For diagonals the control point's distance from
 * the chord midpoint is scaled to stay between the minimum and maximum tangent limits. The setters
 * keep each angle and its half-angle tangent in step.
 */
package fr.synonia.nrj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.transition.ArcMotion;
import android.util.AttributeSet;

@SuppressLint("NewApi")
public class GravityArcMotion extends ArcMotion {

    /**
     * Half of the default 70° maximum angle: tan(35°) ≈ 0.700.
     */
    private static final float  defaultMaximumTangent =(float) Math.tan(Math.toRadians(35));
    private float minimumHorizontalAngle;
    private float minimumVerticalAngle;
    private float maximumAngle;
    private float horizontalTangent;
    private float verticalTangent;
    private float maximumTangent;

    /**
     * Returns the tangent of half the angle: 70 gives tan 35° ≈ 0.700, 90 gives 1, and 0 gives 0.
     */
    private static float angleToTangent(float angle) {
        if (angle < 0 || angle > 90) {
            throw new IllegalArgumentException("Arc must be between 0 and 90 degrees");
        }

        return (float)Math.tan(Math.toRadians(angle / 2));
    }

    @Override
    public float getMaximumAngle() {
        return maximumAngle;
    }


    @Override
    public float getMinimumHorizontalAngle() {
        return minimumHorizontalAngle;
    }

    @Override
    public float getMinimumVerticalAngle() {
        return minimumVerticalAngle;
    }

    @Override
    public Path getPath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);

        float ex;
        float ey;
        // With horizontalTangent still 0, as the no-argument constructor leaves it, start (0,0)
        // and end (200,0) give control (100,0) and so a straight line.
        if (startY == endY) {
            ex = (endX + startX) / 2;
            ey = startY + horizontalTangent * Math.abs(endX - startX) / 2;
        } else if (startX == endX) {
            ex = startX + verticalTangent * Math.abs(endY - startY) / 2;
            ey = (endY + startY) / 2;
        } else {

            // Calculate the ideal control point, a small bow in the right
            // direction
            float ax = endX - startX;
            // Taking the absolute value is what keeps the steep-case control point below the end
            // point whether the view moves up or down.
            float ay = (endY < startY ? (startY - endY) : (endY - startY));

            float hypotenuseSquared = ax * ax + ay * ay;

            float mx = (startX + endX) / 2;
            float my = (startY + endY) / 2;

            // The upper limit is (half the chord × maximumTangent)²; the two minimums below use
            // the same form with the vertical or horizontal tangent.
            float controlMaxSquared = (hypotenuseSquared * 0.25f)
                    * maximumTangent * maximumTangent;
            float controlMinimumSquared = 0;

            float controlX;
            float controlY;



            if (Math.abs(ax) < Math.abs(ay)) {
                float controlMinSquared = (hypotenuseSquared * 0.25f)
                        * verticalTangent * verticalTangent;
                // The control point shares the end point's x and lies h²/(2·|dy|) below it.
                controlY = (endY + hypotenuseSquared / (2 * ay));
                controlX = endX;
                controlMinimumSquared = controlMinSquared;
            } else {
                float controlMinSquared = (hypotenuseSquared * 0.25f)
                        * horizontalTangent * horizontalTangent;
                controlY = endY;
                controlX = (endX + hypotenuseSquared / (2 * ax));
                controlMinimumSquared = controlMinSquared;
            }



            float dx = mx - controlX;

            float dy = my - controlY;

            float controlDistanceSquared = dx * dx + dy * dy;

            // A ratio of 0 means the distance is already within limits and the control point is
            // left as it is. Otherwise the point is moved along its line from the midpoint to the
            // nearest limit.
            float adjustmentRatio = 0;
            if (controlDistanceSquared < controlMinimumSquared) {
                adjustmentRatio = (float) Math.sqrt(controlMinimumSquared
                        / controlDistanceSquared);
            } else if (controlDistanceSquared > controlMaxSquared) {
                adjustmentRatio = (float) Math.sqrt(controlMaxSquared
                        / controlDistanceSquared);
            }

            if (adjustmentRatio != 0) {
                controlX = mx + (adjustmentRatio * (controlX - mx));
                controlY = my + (adjustmentRatio * (controlY - my));
            }

            ex = controlX;
            ey = controlY;
        }

        // Draw the curve

        path.cubicTo((startX + ex) / 2, (startY + ey) / 2,
                (ex + endX) / 2, (ey + endY) / 2, endX, endY);

        return path;

    }

    @Override
    public void setMaximumAngle(float maximumAngle) {
        this.maximumAngle = maximumAngle;
        maximumTangent = angleToTangent(maximumAngle);
    }

    @Override
    public void setMinimumHorizontalAngle(float minimumHorizontalAngle) {
        this.minimumHorizontalAngle = minimumHorizontalAngle;
        horizontalTangent = angleToTangent(minimumHorizontalAngle);
    }

    @Override
    public void setMinimumVerticalAngle(float minimumVerticalAngle) {
        this.minimumVerticalAngle = minimumVerticalAngle;
        verticalTangent = angleToTangent(minimumVerticalAngle);
    }

    public GravityArcMotion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GravityArcMotion() {
        super();
        maximumAngle = 70;
        maximumTangent = defaultMaximumTangent;
    }

}
