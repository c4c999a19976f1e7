package com.raltaria;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Drives animation frames on this handler's thread. Message 0 starts pending animations and then
 * falls through to run a first frame. Message 1 runs one frame and schedules the next.
 */
class AnimationHandler extends Handler {

    @Override public void handleMessage(Message msg) {
        boolean callAgain = true;
        ArrayList<BaseAnimator> animations = BaseAnimator.animations.get();
        ArrayList<BaseAnimator> delayedAnims = BaseAnimator.delayedAnimations.get();
        switch (msg.what) {
            // Start message: start all pending animations.
            case 0:
                ArrayList<BaseAnimator> pendingAnimations = BaseAnimator.pendingAnimations.get();
                if (animations.size() > 0 || delayedAnims.size() > 0) {
                    // Active or delayed animations mean a frame message is already queued from the
                    // previous frame. Scheduling another here would run two frame chains at once.
                    callAgain = false;
                }
                // The pending list is copied and cleared before its animations are started,
                // because an animation's start might queue another animation. This avoids
                // a ConcurrentModificationException.
                while (pendingAnimations.size() > 0) {
                    ArrayList<BaseAnimator> pendingCopy = (ArrayList<BaseAnimator>) pendingAnimations.clone();
                    pendingAnimations.clear();
                    int count = pendingCopy.size();
                    for (int i = 0; i < count; ++i) {
                        BaseAnimator anim = pendingCopy.get(i);
                        // If the animation has a startDelay, place it on the delayed list
                        if (anim.startDelay == 0) {
                            anim.startAnimation();
                        } else {
                            delayedAnims.add(anim);
                        }
                    }
                }
                // fall through to process first frame of new animations
            case 1:
                // currentTime holds the common time for all animations processed
                // during this frame
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                ArrayList<BaseAnimator> readyAnims = BaseAnimator.readyAnimations.get();
                ArrayList<BaseAnimator> endingAnims = BaseAnimator.endingAnimations.get();
                // Process animations currently sitting on the delayed queue, adding
                // them to the active animations if they are ready
                int numDelayedAnims = delayedAnims.size();
                // The count is read once, and nothing is removed from the delayed list until the
                // next loop, so indexes stay stable while scanning.
                for (int i = 0; i < numDelayedAnims; ++i) {
                    BaseAnimator anim = delayedAnims.get(i);
                    if (anim.delayedAnimationFrame(currentTime)) {
                        readyAnims.add(anim);
                    }
                }
                int numReadyAnims = readyAnims.size();
                if (numReadyAnims > 0) {
                    for (int i = 0; i < numReadyAnims; ++i) {
                        // Ready animations are started and marked running, then taken off the
                        // delayed list so they are not checked again next frame.
                        BaseAnimator anim = readyAnims.get(i);
                        anim.startAnimation();
                        anim.running = true;
                        delayedAnims.remove(anim);
                    }
                    readyAnims.clear();
                }

                // Now process all active animations. The return value from animationFrame()
                // tells the handler whether it should now be ended
                int numAnims = animations.size();
                int i = 0;
                while (i < numAnims) {
                    BaseAnimator anim = animations.get(i);
                    if (anim.animationFrame(currentTime)) {
                        endingAnims.add(anim);
                    }
                    // A smaller list means the current animation was removed during its frame. The
                    // next one has shifted into index i, so i stays put and the count drops by
                    // one.
                    if (animations.size() == numAnims) {
                        ++i;
                    } else {
                        // An animation might be canceled or ended by client code
                        // during the animation frame. Check to see if this happened by
                        // seeing whether the current index is the same as it was before
                        // calling animationFrame().
                        --numAnims;
                        // The animation is already gone from the active list, so it must not be
                        // ended a second time below.
                        endingAnims.remove(anim);
                    }
                }
                if (endingAnims.size() > 0) {
                    // The size is re-read on each pass rather than cached before the loop.
                    for (i = 0; i < endingAnims.size(); ++i) {
                        endingAnims.get(i).endAnimation();
                    }
                    endingAnims.clear();
                }

                // If there are still active or delayed animations, schedule the next frame.
                if (callAgain && (!animations.isEmpty() || !delayedAnims.isEmpty())) {
                    // The time this frame took is subtracted from frameDelay, never going below
                    // zero. With frameDelay 10, a 4 ms frame gives a delay of 6 ms, and a 15 ms
                    // frame gives 0.
                    sendEmptyMessageDelayed(1,
                            Math.max(0L, BaseAnimator.frameDelay - (AnimationUtils.currentAnimationTimeMillis() - currentTime)));
                }
                break;
        }
    }
}
