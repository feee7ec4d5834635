/*
 * On first touch it asks the canvas for an object at the point, selects it and anchors. Anchoring
 * records the object's position, scale and angle together with the finger midpoint, spread and
 * angle. Each later move with the same finger count sets scale to the current spread over the
 * start spread and turn to the angle change. It then scales and rotates the object's offset from
 * the start midpoint about the new midpoint. A change in finger count, or a position the canvas
 * refuses, re-anchors so the object does not jump; lifting or cancelling deselects.
 */
package com.example.application.collage.helpers;

import android.view.MotionEvent;

/**
 * Turns one-finger drags and two-finger pinches and turns into new positions, scales and angles
 * (radians) of the object under the first finger, and hands them to a {@link MultiTouchObjectCanvas}.
 */
public class MultiTouchController<T> {
    private final MultiTouchObjectCanvas<T> canvas;
    private final PointInfo currPt = new PointInfo();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    /**
     * Null between gestures, which makes every event but a down return false.
     */
    private T selected;
    /**
     * Finger count at the last anchor; a different count on a move re-anchors instead of moving.
     */
    private int startPoints;
    private float startX, startY, startDist, startAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer up the lifting finger is left out, so the anchor taken next uses only the
        // fingers that stay.
        currPt.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selected = canvas.getDraggableObjectAtPoint(currPt);
                if (selected == null) return false;
                canvas.selectObject(selected, currPt);
                anchor();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (selected == null) return false;
                anchor();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) return false;
                if (currPt.numPoints != startPoints) {
                    anchor();
                } else {
                    move();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selected == null) return false;
                selected = null;
                canvas.selectObject(null, currPt);
                return true;
            default:
                // Other actions are consumed only while an object is held.
                return selected != null;
        }
    }

    /** Takes the object's current state and the current fingers as the start of the gesture. */
    private void anchor() {
        canvas.getPositionAndScale(selected, startPos);
        startPoints = currPt.numPoints;
        startX = currPt.getX();
        startY = currPt.getY();
        startDist = currPt.dist();
        startAngle = currPt.angle();
    }

    private void move() {
        float k = 1, turn = 0;
        // With one finger k stays 1 and turn 0, so the object just follows the finger. Scale and
        // angle change only where the object's start state allows them.
        if (currPt.numPoints > 1 && startDist > 0) {
            if (startPos.updateScale || startPos.updateScaleXY) k = currPt.dist() / startDist;
            if (startPos.updateAngle) turn = currPt.angle() - startAngle;
        }
        // Example: the object is at (100,100) and the fingers start with midpoint (80,80) and
        // spread 50. If they spread to 100 about the same midpoint, k is 2 and the offset (20,20)
        // doubles, putting the object at (120,120).
        float dx = startPos.xOff - startX, dy = startPos.yOff - startY;
        float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
        newPos.set(currPt.getX() + k * (dx * cos - dy * sin), currPt.getY() + k * (dx * sin + dy * cos),
                startPos.updateScale, startPos.scale * k, startPos.updateScaleXY,
                startPos.scaleX * k, startPos.scaleY * k, startPos.updateAngle, startPos.angle + turn);
        // On refusal, re-anchoring makes the next move start from the object's actual state.
        if (!canvas.setPositionAndScale(selected, newPos, currPt)) anchor();
    }

    /** Touch state: the first finger, or the midpoint of the first two, with the finger count. */
    public static class PointInfo {
        private float x0, y0, x1, y1;
        private int numPoints;

        public void set(PointInfo other) {
            x0 = other.x0;
            y0 = other.y0;
            x1 = other.x1;
            y1 = other.y1;
            numPoints = other.numPoints;
        }

        /**
         * With one finger both points are that finger, so the midpoint is the finger and dist is
         * 0. A third or later finger raises numPoints but moves neither point.
         */
        private void set(MotionEvent event, int skipIndex) {
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skipIndex) continue;
                if (numPoints == 0) {
                    x0 = x1 = event.getX(i);
                    y0 = y1 = event.getY(i);
                } else if (numPoints == 1) {
                    x1 = event.getX(i);
                    y1 = event.getY(i);
                }
                numPoints++;
            }
        }

        private float dist() {
            return (float) Math.hypot(x1 - x0, y1 - y0);
        }

        private float angle() {
            return (float) Math.atan2(y1 - y0, x1 - x0);
        }

        public float getX() {
            return (x0 + x1) / 2;
        }

        public float getY() {
            return (y0 + y1) / 2;
        }
    }

    /** Object state: centre offset, uniform and per-axis scale, angle, and which of them may change. */
    public static class PositionAndScale {
        /**
         * Scales start at 1, so an unset state means no scaling.
         */
        private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /** The view that holds the draggable objects. */
    public interface MultiTouchObjectCanvas<T> {
        /**
         * Returns null when nothing is under the point, and the gesture is then ignored.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Returns whether the new state was taken; false makes the controller re-anchor.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * Called with the object on down and with null on up or cancel.
         */
        void selectObject(T obj, PointInfo touchPoint);
    }
}
