/*
 * Pager adapter with two fixed pages, each inflated from one layout that holds eight numbered
 * buttons whose clicks go to the activity's onAdapterClick. Each instantiated page is kept in
 * views by its position so setSelected can find a button by tag later. destroyItem removes the
 * page from the container but leaves it in that array.
 */
package com.soldetra.timeguru;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

class MeterAdapter extends PagerAdapter {

    private final TimeGuruActivity mTimeGuruActivity;
    private final View[] views;
    private final int TOTAL_PAGES = 2;

    MeterAdapter(TimeGuruActivity timeGuruActivity) {
        mTimeGuruActivity = timeGuruActivity;
        views = new View[TOTAL_PAGES];
    }

    public Object instantiateItem(ViewGroup viewGroup, final int position) {

        View pagerLayout = View.inflate(mTimeGuruActivity, R.layout.pager_layout, null);
        // An IndexOutOfBoundsException from addView is logged with the position and child count
        // and not rethrown, so the page is still wired up and returned.
        try {
            viewGroup.addView(pagerLayout);
        } catch (final IndexOutOfBoundsException e) {
            MyCrashlytics.logException(new MeterAdapterException(
                    "position: " + position +
                            ", childCount: " + viewGroup.getChildCount(),
                    e
            ));
        }

        Button buttons[] = {pagerLayout.findViewById(R.id.button0),
                pagerLayout.findViewById(R.id.button1),
                pagerLayout.findViewById(R.id.button2),
                pagerLayout.findViewById(R.id.button3),
                pagerLayout.findViewById(R.id.button4),
                pagerLayout.findViewById(R.id.button5),
                pagerLayout.findViewById(R.id.button6),
                pagerLayout.findViewById(R.id.button7)};

        int length = buttons.length;
        for (int j = 0; j < length; j++) {
            // Labels continue across pages: page 0 gets 1 to 8 and page 1 gets 9 to 16. For
            // example, position 1 and j 2 give 1*8+2+1 = 11.
            buttons[j].setText(String.valueOf(position * 8 + j + 1));
            buttons[j].setVisibility(View.VISIBLE);

            // Copy of j for the lambda, used only in the click log message.
            final int fj = j;

            buttons[j].setOnClickListener(b -> {
                MyCrashlytics.log("MeterAdapter.buttons["+ fj + "].onClick");
                mTimeGuruActivity.onAdapterClick(b);
            });
        }

        views[position] = pagerLayout;

        return pagerLayout;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Selects or deselects the button with this tag on the page, doing nothing if no button
     * matches. The page must already be instantiated, or views[page] is null.
     */
    void setSelected(String tag, int page, boolean selected) {
        Button result = views[page].findViewWithTag(tag);
        if (result != null) {
            result.setSelected(selected);
        }
    }

    @Override
    public int getCount() {
        return TOTAL_PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    private static class MeterAdapterException extends Exception {
        MeterAdapterException(String s, Throwable e) {
            super(s, e);
        }
    }
}
