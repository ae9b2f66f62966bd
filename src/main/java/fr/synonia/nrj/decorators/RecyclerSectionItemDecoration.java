/*
 * Draws section headers over a RecyclerView, using a callback that says which adapter positions
 * start a section and what title each position has. One header view is inflated and measured on
 * the first draw and then reused. For each visible child whose title changes or that starts a
 * section, the view's text is set and it is drawn just above that child, and getItemOffsets
 * reserves the space. The is_port resource switches modes: in portrait, headers titled like
 * excludedHeader are skipped and position 0 gets no gap.
 */
package fr.synonia.nrj.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;

public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;

    private TextView headerTitle;
    private View headerView;
    private String excludedHeader;

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky,
                                         @NonNull SectionCallback sectionCallback, String header) {
        headerOffset = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
        excludedHeader = header;
    }

    private View inflateHeader(RecyclerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item_header, parent, false);
    }

    private void drawHeader(Canvas canvas, View child, View header) {
        canvas.save();
        // Sticky mode holds the header at the top edge: with the child's top at 20 and a header 50
        // high, it draws at 0 instead of -30.
        if (sticky) canvas.translate(0, Math.max(0, child.getTop() - header.getHeight()));
        else canvas.translate(0, child.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    private void measureHeader(View header, ViewGroup parent) {
        // Width is exact to the parent, while the height is unspecified so the header takes its
        // own height. Laying it out at 0,0 lets drawHeader place it just by translating the
        // canvas.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // Section starts other than position 0 get the gap; outside portrait, every item gets it.
        if ((sectionCallback.isSection(pos) && pos != 0) || !(parent.getContext().getResources().getBoolean(R.bool.is_port))) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Inflated and measured only once, with the parent's size at the first draw.
        if (headerView == null) {
            headerView = inflateHeader(parent);
            headerTitle = headerView.findViewById(R.id.podcast_header_title);
            measureHeader(headerView, parent);
        }

        // Starts empty, so the first visible child with a non-empty title draws a header even when
        // it does not start a section.
        CharSequence previousHeader = "";

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            CharSequence title = sectionCallback.getSectionHeader(position);

            if (!(parent.getContext().getResources().getBoolean(R.bool.is_port)) && (!previousHeader.equals(title) || sectionCallback.isSection(position))) {
                headerTitle.setText(title);
                drawHeader(c, child, headerView);
                previousHeader = title;
            }
            // A null excludedHeader excludes nothing, because equals(null) is false.
            if (!title.equals(excludedHeader)) {
                if (parent.getContext().getResources().getBoolean(R.bool.is_port)) {
                    if (!previousHeader.equals(title) || sectionCallback.isSection(position)) {
                        headerTitle.setText(title);
                        drawHeader(c, child, headerView);
                        previousHeader = title;
                    }
                }
            }
        }
    }

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
