/*
 * Shows and dismisses one-time tip overlays for favorites, alarm, HD, mini-player and wall
 * screens. Each show method asks SharedUtils whether tips are on and whether that tip is already
 * checked. If the tip is to appear, the method records it as checked, makes the container visible
 * and installs a touch or click listener that calls the matching hide method. Hide methods shrink
 * a view with a circular reveal on Lollipop and later, or fade the container's alpha to 0 on older
 * versions. Views are set to GONE only when the animation ends. The HD and wall tips also paint a
 * black full-screen bitmap with a transparent circle cut over a target element, and use it as the
 * background view's backdrop.
 */
package fr.synonia.nrj.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.app.ActionBar;

public final class TipsOverlayUtils {

    private TipsOverlayUtils(){}

    /**
     * Collapses a circle centred on background, from a radius of half its height down to 0, over
     * 250 ms. The container stays visible until onAnimationEnd sets it GONE.
     */
    private static void hideFavoriteTips(final View tipContainer, final View background){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator a = ViewAnimationUtils.createCircularReveal(background, background.getWidth()/2, background.getHeight()/2, background.getHeight()/2, 0);
            a.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    tipContainer.setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animator) {}
                public void onAnimationRepeat(Animator animator) {}
                public void onAnimationStart(Animator animator) {}
            });
            a.setStartDelay(0);
            a.setDuration(250);
            a.setInterpolator(new AccelerateInterpolator());
            a.start();
        } else{
            // Circular reveal needs Lollipop, so older devices fade the container instead; its
            // alpha is left at 0 after the fade.
            tipContainer.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The collapsing circle is centred horizontally on tip and vertically on the middle of
     * imageSettingsAnchor, from the anchor's Y in its parent plus half its measured height. An
     * anchor at y 300 with height 80 gives a centre y of 340. Both container and tip become GONE
     * at the end.
     */
    public static void hideAlarmTips(final Context context, final View tipContainer, final View tip, final View imageSettingsAnchor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Animator a = ViewAnimationUtils.createCircularReveal(tip, tip.getWidth()/2, (int)(imageSettingsAnchor.getY()+imageSettingsAnchor.getMeasuredHeight()/2), tip.getHeight()/2, 0);
            a.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    tipContainer.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animator) {}
                public void onAnimationRepeat(Animator animator) {}
                public void onAnimationStart(Animator animator) {}
            });
            a.setStartDelay(0);
            a.setDuration(250);
            a.setInterpolator(new AccelerateInterpolator());
            a.start();
        } else{
            tipContainer.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipContainer.setVisibility(View.GONE);
                            tip.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Fades on every API level, over 350 ms instead of the 250 ms the other hide methods use.
     */
    public static void hideHDTips(final View tipContainer) {
        tipContainer.animate()
                .setDuration(350)
                .setInterpolator(new AccelerateInterpolator())
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tipContainer.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Proceeds only when SharedUtils reports the mini-player tip as checked; otherwise nothing
     * changes. The centre and timing match hideAlarmTips, with imagePlayerAnchor as the anchor.
     */
    public static void hidePlayerTips(final Context context, final View tipContainer, final View tip, final View imagePlayerAnchor){
        if(!SharedUtils.getInstance(context).isMiniPlayerTipChecked()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator a = ViewAnimationUtils.createCircularReveal(tip, tip.getWidth()/2, (int)(imagePlayerAnchor.getY()+imagePlayerAnchor.getMeasuredHeight()/2), tip.getHeight()/2, 0);
            a.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    tipContainer.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animator) {}
                public void onAnimationRepeat(Animator animator) {}
                public void onAnimationStart(Animator animator) {}
            });
            a.setStartDelay(0);
            a.setDuration(250);
            a.setInterpolator(new AccelerateInterpolator());
            a.start();
        } else{
            tipContainer.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipContainer.setVisibility(View.GONE);
                            tip.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public static void hideWallTips(final View tipContainer, final View background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circle is centred on background's top-right corner and shrinks from a radius
            // equal to its height down to 0.
            Animator a = ViewAnimationUtils.createCircularReveal(background, background.getWidth(), 0, background.getHeight(), 0);
            a.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    tipContainer.setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animator) {}
                public void onAnimationRepeat(Animator animator) {}
                public void onAnimationStart(Animator animator) {}
            });
            a.setStartDelay(0);
            a.setDuration(250);
            a.setInterpolator(new AccelerateInterpolator());
            a.start();
        } else{
            tipContainer.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Returns without touching either view when opened from the main menu. Otherwise the tip is
     * shown only if tips are on and it is not yet checked, and it is recorded as checked before it
     * becomes visible. When it is not shown, both views are set to GONE.
     */
    public static void showAlarmTips(final Context context, final boolean fromMainMenu, final View tipContainer, final View tip, final View imageSettingsAnchor) {
        if(fromMainMenu) return;
        final SharedUtils s = SharedUtils.getInstance(context);
        if(s.isTips() && !s.isAlarmTipChecked()){
            s.checkAlarmTip();
            tipContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (fromMainMenu) return false;
                    hideAlarmTips(context, tipContainer, tip, imageSettingsAnchor);
                    return true;
                }
            });
            tipContainer.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
        } else{
            tipContainer.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
        }
    }

    /**
     * The touch listener consumes every event, so any touch on the container, not only a tap,
     * starts hideFavoriteTips. When the tip is not shown, only background is set to GONE and
     * tipContainer keeps its current visibility.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void showFavoriteTips(final Context context, final View tipContainer, final View background){
        SharedUtils s = SharedUtils.getInstance(context);
        if (s.isTips() && !s.isFavoriteTipChecked()) {
            s.checkFavoriteTip();
            tipContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideFavoriteTips(tipContainer, background);
                    return true;
                }
            });
            tipContainer.setVisibility(View.VISIBLE);
        } else{
            background.setVisibility(View.GONE);
        }
    }

    /**
     * The HD tip is marked checked before the null test on tipContainer, so a null container
     * returns early after the flag has already been written. After that, a full-screen black layer
     * is built with a circle cut over view, and textViewAnchor is placed just above it.
     */
    public static void showHDTips(final Activity activity, final View view, final View tipContainer, final View background, final View textViewAnchor) {
        SharedUtils s = SharedUtils.getInstance(activity);
        if (s.isTips() && !s.isHDTipChecked()) {
            s.checkHDTip();
            if (tipContainer == null) return;
            tipContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideHDTips(tipContainer);
                    return true;
                }
            });
            tipContainer.setVisibility(View.VISIBLE);
            // Sizes the overlay to the default display in pixels. An ARGB_8888 bitmap takes width
            // × height × 4 bytes, so 1080 × 1920 needs about 8.3 MB, and two such bitmaps are
            // allocated here.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            Bitmap fullscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fullscreenBitmap.eraseColor(Color.BLACK);

            // The canvas bitmap starts as a copy of the all-black bitmap; later draws with the
            // CLEAR paint cut holes in it.
            final Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            final Paint paint = new Paint();
            canvas.drawBitmap(fullscreenBitmap,0,0,paint);

            paint.setAntiAlias(true);
            // CLEAR mode makes every pixel this paint touches fully transparent instead of
            // coloured, so drawCircle punches a see-through hole in the black layer.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Posted so it runs after layout, when getLocationInWindow, getWidth and getHeight
            // return real values instead of 0.
            textViewAnchor.post(new Runnable() {
                @Override
                public void run() {
                    int[] tabs = new int[2];
                    view.getLocationInWindow(tabs);
                    int x = tabs[0];
                    int y = tabs[1];
                    int corner = 0;
                    corner = view.getHeight() / 2;
                    // The circle is centred on view's centre in window coordinates, with a radius
                    // of half its height.
                    canvas.drawCircle(x + view.getWidth()/2, view.getHeight() / 2 + y, corner, paint);

                    final float scale = activity.getResources().getDisplayMetrics().density;
                    // Puts textViewAnchor's bottom edge 10 dp above view's top. With density 2,
                    // view top 400 and anchor height 60, textViewY is 380 and the anchor's Y
                    // becomes 320.
                    final float textViewY = y - 10 * scale;
                    textViewAnchor.setY((float)(textViewY - textViewAnchor.getHeight()));
                    background.post(new Runnable() {
                        @Override
                        public void run() {
                            // The drawable wraps the bitmap after the circle has been drawn into
                            // it, so it shows the hole.
                            background.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        }
                    });
                }
            });
        } else {
            // Only background is hidden when the tip is not shown.
            background.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a click listener rather than a touch listener. There is no else branch, so when the tip
     * is not shown neither view's visibility changes.
     */
    public static void showPlayerTips(final Context context, final View tipContainer, final View tip, final View imagePlayerAnchor){
        SharedUtils s = SharedUtils.getInstance(context);
        if(s.isTips() && !s.isMiniPlayerTipChecked()){
            s.checkPlayerTip();
            tipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePlayerTips(context, tipContainer, tip, imagePlayerAnchor);
                }
            });
            tipContainer.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cuts a circle around the screen's top-right corner over the action bar band, and places
     * anchor diagonally below and to the left of it. Like showHDTips, it records the tip before
     * the null test on tipContainer.
     */
    public static void showWallTips(final Activity activity, final ActionBar actionBar, final View tipContainer, final View background, final View anchor){
        SharedUtils s = SharedUtils.getInstance(activity);
        if (s.isTips() && !s.isWallTipChecked()) {
            s.checkWallTip();
            if (tipContainer == null) return;
            tipContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideWallTips(tipContainer, background);
                    return true;
                }
            });
            tipContainer.setVisibility(View.VISIBLE);
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            Bitmap fullscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fullscreenBitmap.eraseColor(Color.BLACK);

            final Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            final Paint paint = new Paint();
            canvas.drawBitmap(fullscreenBitmap,0,0,paint);

            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // Read inside the post, when the action bar has been laid out and getHeight is
                    // non-zero.
                    float statusBar = ActivityExtKt.getStatusBarHeight(activity);

                    float posX = metrics.widthPixels;
                    float posY = statusBar;
                    // On KitKat and later, the centre sits at the bottom of the status bar and the
                    // radius is the action bar height. Below KitKat, the centre moves to y 0 and
                    // the radius keeps the status bar height. In both cases the circle reaches
                    // down to statusBar plus the action bar height.
                    float radius = actionBar.getHeight() + statusBar;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        radius -= statusBar;
                    } else {
                        posY -= statusBar;
                    }
                    canvas.drawCircle(posX, posY, radius, paint);

                    // The anchor goes 10 dp past the circle edge at 135°, where cos is -0.707 and
                    // sin is +0.707, which is below-left because y grows downward. Example: width
                    // 1080, statusBar 72, action bar 168, density 3, KitKat or later. Then radius
                    // is 168, distance is 198, finalX is 1080 - 140 - anchor width and finalY is
                    // 72 + 140 = 212.
                    final double distance = radius + (10 * activity.getResources().getDisplayMetrics().density);
                    final double radian = Math.toRadians(135);
                    final float finalX = (float)(posX + Math.cos(radian) * distance - anchor.getMeasuredWidth());
                    final float finalY = (float)(posY + distance * Math.sin(radian));

                    anchor.setX(finalX);
                    anchor.setY(finalY);
                    // Set in the same runnable right after drawCircle, so the drawable already
                    // shows the hole.
                    background.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                }
            });
        } else {
            background.setVisibility(View.GONE);
        }
    }
}
