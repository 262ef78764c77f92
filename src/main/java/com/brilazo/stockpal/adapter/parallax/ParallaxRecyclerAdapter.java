/*
 * Base list adapter that puts an optional header view at position 0 and an optional footer after
 * the data rows, and moves the header at half the scroll speed. Subclasses supply the data count
 * and create and bind data and footer rows. getItemViewType, onBindViewHolder and
 * onCreateViewHolder turn list positions into data indices and route each row to the right hook.
 * When parallax is on, scrolling and the creation of the first data row call applyParallax, which
 * shifts the header, updates its clip and reports progress to an optional ParallaxListener.
 */
package com.brilazo.stockpal.adapter.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.List;

@SuppressWarnings("unchecked")
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected boolean parallaxEnabled = true;
    protected boolean clipEnabled = true;

    protected RecyclerView recyclerView;
    protected ParallaxListener parallaxListener;

    protected List<T> items;
    protected CustomRelativeWrapper header;
    protected View footerView;

    /**
     * Receives a progress value capped at 1 once the scroll distance reaches the header's height,
     * along with the raw scroll distance and the header itself.
     */
    public interface ParallaxListener
    {
        void onParallaxChanged(float overScrollProgress, float overScrollDistance, View header);
    }

    public ParallaxRecyclerAdapter(boolean clipEnabled, boolean parallaxEnabled)
    {
        this.clipEnabled = clipEnabled;
        this.parallaxEnabled = parallaxEnabled;
    }

    public abstract int getDataCount(ParallaxRecyclerAdapter<T>  adapter);
    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);
    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);
    public abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);
    public abstract void bindDataViewHolder( RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);


    public List<T> getItems()
    {
        return items;
    }

    public void onBindHeader(RecyclerView.ViewHolder holder)
    {
    }

    //是否包含Footer
    protected boolean hasFooter()
    {
        // A footer is shown only when there is at least one data row, so an empty list never shows
        // one.
        return getDataCount(null) > 0 && (footerView != null);
    }

    @Override
    public int getItemCount()
    {
        return getDataCount(this) + (header == null ? 0 : 1)  + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type codes: 4 is the footer, 3 the first data row under a header, 2 the header, and 1
        // any other data row.
        if (hasFooter() && position == (getItemCount() - 1))
            return 4;       //4 == Footer
        if (header != null  && position == 1)
            return 3;       //3 == First item after header
        if (position == 0 && header != null)
            return 2;       //2 == Header
        return 1;           //1 == Item
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // With a header, the data index is position minus one; e.g. a header plus 3 rows and a
        // footer gives 5 positions, where 1 to 3 bind data 0 to 2 and 4 binds the footer.
        if (position == 0 && header != null)
            onBindHeader(holder);
        else
        {
            if (hasFooter() && position == getItemCount() - 1)
                bindFooterViewHolder(holder, this, position);
            else
            {
                if (position != 0 && header != null)
                {
                    bindDataViewHolder(holder, this, position - 1);
                } else if (position != 0)
                {
                    bindDataViewHolder(holder, this, position);
                } else if (header == null)
                    bindDataViewHolder(holder, this, position);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (viewType == 2 && header != null)
        {
            holder = new HeaderViewHolder(header);
        }
        else if (viewType == 4)
        {
            holder = createFooterViewHolder(parent, this, viewType);
        }
        else
        {
            if (viewType == 3 && header != null && recyclerView != null)
            {
                // When the first data row is created, the header's holder at position 0 is looked
                // up and its negated top offset is applied as the scroll distance, so the header
                // shift matches the current scroll.
                RecyclerView.ViewHolder firstChild = recyclerView.findViewHolderForAdapterPosition(0);
                if (firstChild != null && parallaxEnabled)
                    applyParallax(-firstChild.itemView.getTop());
            }
            holder = createDataViewHolder(parent, this, viewType);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Only header holders reach onHeaderRecycled, an empty hook that subclasses may override.
        if (HeaderViewHolder.class.isInstance(holder))
            onHeaderRecycled(holder);
    }

    public void onHeaderRecycled(RecyclerView.ViewHolder holder)
    {

    }

    protected static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }


    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            if (parallaxEnabled && header != null)
                applyParallax(ParallaxRecyclerAdapter.this.recyclerView.computeVerticalScrollOffset());
        }
    };

    public void applyParallax(float scrolledDistance)
    {
        // Takes half the scroll distance: e.g. scrolling 200px moves the header down 100px, so it
        // seems to scroll up at half speed, and the clip is set to 100.
        float move = scrolledDistance * 0.5f;
        // setTranslationY needs API 11; older versions hold the offset with a zero-length
        // animation that is kept after it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            header.setTranslationY(move);
        else
        {
            TranslateAnimation anim = new TranslateAnimation(0, 0, move, move);
            anim.setFillAfter(true);
            anim.setDuration(0);

            header.startAnimation(anim);
        }

        header.setClipY(Math.round(move));

        if (parallaxListener != null)
        {
            // Progress reaches 1 when move equals half the header height, that is, when the scroll
            // distance equals the full height; e.g. height 400 and distance 200 give 100 / 200 =
            // 0.5.
            float over = Math.min(1f, move / (header.getHeight() * 0.5f));
            parallaxListener.onParallaxChanged(over, scrolledDistance, header);
        }
    }

    public static class CustomRelativeWrapper extends RelativeLayout
    {
        private int clipY;
        private boolean clipEnabled;

        public CustomRelativeWrapper(Context context, boolean clipEntabled)
        {
            super(context);
            this.clipEnabled = clipEntabled;
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            // Clips drawing to the rectangle from getLeft and getTop to getRight and getBottom
            // plus clipY, so clipY pushes the bottom edge down.
            if (clipEnabled)
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipY));
            super.dispatchDraw(canvas);
        }

        public void setClipY(int clipY)
        {
            this.clipY = clipY;
            // invalidate schedules a redraw so the new clip takes effect.
            invalidate();
        }
    }
}
