// Stand-in for material-intro-screen's MaterialIntroActivity (not served on Maven Central): a pager
// of the SlideFragments added with addSlide(slide), under a message line and a bar of back, page
// count and next/finish. Moving on from a slide needs its canMoveFurther(), a blocked move shows its
// cantMoveFurtherErrorMessage(); the screen takes the slide's backgroundColor() and buttonsColor().
// Finishing the last slide calls onFinish(), then finish().
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<SlideFragment>();
    private ViewPager pager;
    private LinearLayout root;
    private TextView messageText, backButton, pageText, nextButton;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(R.id.intro_pager);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        messageText = label("");
        messageText.setBackgroundColor(Color.DKGRAY);
        messageText.setVisibility(View.GONE);
        root.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout bar = new LinearLayout(this);
        backButton = label("BACK");
        pageText = label("");
        nextButton = label("NEXT");
        bar.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(pageText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe forward past a slide that blocks springs back, once the pager has
                // finished moving to the page it selected.
                if (position > current && !slides.get(current).canMoveFurther()) {
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(current, false);
                        }
                    });
                    showMessage(slides.get(current).cantMoveFurtherErrorMessage());
                    return;
                }
                if (position != current)
                    messageText.setVisibility(View.GONE);
                current = position;
                update();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideFragment slide = slides.get(current);
                if (!slide.canMoveFurther()) {
                    showMessage(slide.cantMoveFurtherErrorMessage());
                } else if (current == slides.size() - 1) {
                    onFinish();
                    finish();
                } else {
                    pager.setCurrentItem(current + 1, false);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 24, 16, 24);
        return view;
    }

    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    /** Colours, counter and the next/finish label of the current slide. */
    private void update() {
        if (slides.isEmpty())
            return;
        SlideFragment slide = slides.get(current);
        root.setBackgroundColor(getResources().getColor(slide.backgroundColor()));
        nextButton.setBackgroundColor(getResources().getColor(slide.buttonsColor()));
        backButton.setBackgroundColor(getResources().getColor(slide.buttonsColor()));
        backButton.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        pageText.setText((current + 1) + " / " + slides.size());
        nextButton.setText(current == slides.size() - 1 ? "FINISH" : "NEXT");
    }

    /** Adds a slide after the others. */
    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        update();
    }

    /** Called when the user finishes the last slide, just before the activity finishes. */
    public void onFinish() {
    }

    /** Back goes to the previous slide; on the first one it leaves the intro without onFinish(). */
    @Override
    public void onBackPressed() {
        if (current > 0)
            pager.setCurrentItem(current - 1, false);
        else
            finish();
    }

    /** A permission answer may change whether the current slide lets the user on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (slides.isEmpty())
            return;
        SlideFragment slide = slides.get(current);
        if (slide.canMoveFurther())
            messageText.setVisibility(View.GONE);
        else
            showMessage(slide.cantMoveFurtherErrorMessage());
    }
}
