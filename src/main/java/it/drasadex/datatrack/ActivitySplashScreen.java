/*
 * Plays a fade-in animation on the logo layout; when it ends, the activity starts ActivityUsers
 * and finishes itself. Because it finishes, the back button does not return to the splash screen.
 */
package it.drasadex.datatrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ActivitySplashScreen extends AppCompatActivity {

    LinearLayout logoLayout;
    Animation fadeInAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        logoLayout = findViewById(R.id.logo_splash);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(ActivitySplashScreen.this,ActivityUsers.class));
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoLayout.startAnimation(fadeInAnimation);

    }
}
