package uz.asdgroup.spot.views.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its listener for the next page when the user scrolls a LinearLayoutManager list down to
 * within a few rows of its end. The offset passed on is the adapter's item count. It also reports
 * each change of scroll direction: down (content moving to the top) as onScrollTop, up as
 * onScrollBottom.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The list owner: says whether more pages exist and whether one is loading, loads the next,
     * and hears the scroll direction.
     */
    public interface EndlessListener {
        boolean hasNext();

        boolean isLoading();

        void onLoadMore(RecyclerView recyclerView, int offset);

        void onScrollBottom();

        void onScrollTop();
    }

    /**
     * Rows left below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private EndlessListener listener;

    /**
     * Last reported direction: 1 down, -1 up, 0 none yet.
     */
    private int direction = 0;

    public EndlessScrollListener(EndlessListener listener) {
        this.listener = listener;
    }

    /**
     * Stops further calls, for a detached owner.
     */
    public void removeListener() {
        this.listener = null;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (listener == null) {
            return;
        }
        if (dy > 0 && direction != 1) {
            direction = 1;
            listener.onScrollTop();
        } else if (dy < 0 && direction != -1) {
            direction = -1;
            listener.onScrollBottom();
        }
        // Only a scroll down can reach the end; layout passes report dy 0.
        if (dy <= 0 || !listener.hasNext() || listener.isLoading()) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = adapter.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (itemCount > 0 && lastVisible + VISIBLE_THRESHOLD >= itemCount) {
            listener.onLoadMore(recyclerView, itemCount);
        }
    }
}
