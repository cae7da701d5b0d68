/*
 * Binds shelf books into rows for the batch edit list, showing a title, a progress or source line,
 * a cover and a selection checkbox. The adapter keeps the list reference it is given, so its owner
 * changes that list in place and then calls a notify method. State the adapter does not hold comes
 * through BookActionListener: reading progress, the stored record, selection and drag start. Each
 * listener call is skipped while no listener is set. The cover comes from the book's cover address
 * when it has one; otherwise a default drawable is picked by hash and the title is drawn over it.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.ResourceUtil;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookShelfAdapter2 extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Never null after construction, and the same list object the caller passed rather than a
     * copy.
     */
    private List<Book> books;
    /**
     * Set after construction through setListener; until then rows bind without progress, selection
     * or drag.
     */
    private BookActionListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // createHolder only ever returns BookHolder instances, so this cast holds for every row.
        bindHolder((BookHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BookShelfAdapter2(Context context, List<Book> books) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.books = books;
        // A null list becomes an empty one, so getItemCount and get never see null.
        if (this.books == null) {
            this.books = new ArrayList<Book>();
        }
    }

    @NonNull
    public BookHolder createHolder(@NonNull ViewGroup parent, int position) {
        // Inflated without a parent, so the layout parameters declared on the item's root element
        // are not applied for the RecyclerView.
        View root = inflater.inflate(R.layout.item_new_book, null);
        return new BookHolder(root);
    }

    public void bindHolder(@NonNull final BookHolder holder, final int position) {
        // The position indexes the shared list directly, so it must be in range of the list as of
        // the last notify call.
        final Book book = books.get(position);
        holder.nameView.setText(book.author);
        // book_source picks the row format: 13 shows a fixed label and the raw title, 12 shows the
        // author in the progress line, and any other value shows the title without extension plus
        // the read percentage.
        if (book.book_source == 13) {
            holder.progressView.setText("下载章节");
            holder.nameView.setText(book.title);
        } else if (book.book_source == 12) {
            holder.progressView.setText(book.author);
            holder.nameView.setText(book.title);
        } else {
            holder.nameView.setText(book.getTitleWithoutExt());
            showReadProgress(holder.progressView, book);// 显示进度
        }
        loadCover(book, holder);

        // The handler is set again on every bind because holders are recycled. A touch on the sort
        // handle asks the listener to start a drag for this holder, and returning false leaves the
        // event to the view's normal handling.
        holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.startDrag(holder);
                }
                return false;
            }
        });

        // Holders are recycled, so the checkbox state is rewritten from the listener on every bind
        // rather than kept in the view.
        if (listener != null) {
            holder.checkBox.setChecked(listener.isSelected(book));
        }
        holder.bookViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    // Toggles through the listener and refreshes only this checkbox; no notify
                    // call is made, so other rows keep their bound state.
                    listener.toggleSelect(book);
                    holder.checkBox.setChecked(listener.isSelected(book));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadCover(Book book, BookHolder holder) {
        if (!StringUtils.isEmpty(book.cover)) {
            ActivityUtils.loadImage(context, book.cover, holder.coverView);
            holder.coverNameView.setVisibility(View.GONE);
        } else {
            String[] covers = context.getResources().getStringArray(R.array.default_book_covers);
            // The absolute hash modulo the array length gives the same index for the same hash;
            // for example, a hash of 17 with 5 names picks index 2.
            String picName = covers[Math.abs(book.hashCode()) % covers.length];
            int coverResId = ResourceUtil.getDrawableId(context, picName);
            // The chosen name is resolved to a drawable id and decoded on each bind, and the title
            // is shown in coverNameView over the default image.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), coverResId);
            holder.coverView.setImageBitmap(bitmap);
            holder.coverNameView.setText(book.getTitleWithoutExt());
            holder.coverNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示已读百分比
     */
    private void showReadProgress(TextView progressView, Book book) {

        // The placeholder book shows an empty progress line and is not looked up.
        if (book.ssid.equals(BookShelfFragment.PLACEHOLDER_SSID)) {
            progressView.setText("");
            return;
        }

        if (listener == null) {
            return;
        }
        // A negative value means the listener has no progress yet, so the stored record's page
        // fields are used instead.
        float progress = listener.getProgress(book);

        if (progress < 0) {
            Book record = listener.getRecord(book);
            if (record != null) {
                int pageNumber = record.startPage;
                int pageCount = record.pageNum;

                // A start page of zero or less means reading never began.
                if (pageNumber > 0) {
                    if (pageCount > 0 && pageCount >= pageNumber) {
                        if (pageCount == pageNumber) {//判断是否最后一页
                            progressView.setText("已读100%");
                        }
                        // The percent is startPage over pageNum. 3 of 400 gives 0.75, which is
                        // shown as 1%. 150 of 400 gives 37.5, which rounds half up to 38%. A start
                        // page above the page count, or a count of zero, gives the not-read text.
                        double da = ((double) pageNumber / (double) pageCount);
                        if (da * 100 < 1) {
                            progressView.setText("已读1%");
                        } else {
                            progressView.setText("已读" + new BigDecimal(da * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
                        }


                    } else {
                        progressView.setText(ResourceUtil.getText(context, "string", "not_read"));
                    }
                } else {
                    // 未阅读
                    progressView.setText(ResourceUtil.getText(context, "string", "not_read"));
                }
            }
        } else if (progress == 0) {
            // 未阅读
            progressView.setText(ResourceUtil.getText(context, "string", "not_read"));
        } else {
            // Positive progress is rounded up, so 22.5 shows as 23%.
            progressView.setText("已读" + (int) Math.ceil(progress) + "%");
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public class BookHolder extends RecyclerView.ViewHolder {
        public final CircleImageView coverView;
        public final TextView nameView;
        public final TextView progressView;
        public final TextView loadSizeView;
        public final View loadStateView;
        public final RoundProgressBar progressBar;
        public final ImageView sortIcon;
        public final CheckBox checkBox;
        public final View bookViewLayout;
        public final TextView coverNameView;

        public BookHolder(View itemView) {
            super(itemView);
            coverView = (CircleImageView) itemView.findViewById(R.id.book_cover);
            nameView = (TextView) itemView.findViewById(R.id.book_name);
            progressView = (TextView) itemView.findViewById(R.id.book_read_progress);
            loadSizeView = (TextView) itemView.findViewById(R.id.load_size);
            loadStateView = itemView.findViewById(R.id.load_state);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.book_progressbar);
            sortIcon = (ImageView) itemView.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            bookViewLayout = itemView.findViewById(R.id.bookViewLayout);
            coverNameView = (TextView) itemView.findViewById(R.id.tvCoverBookName);
        }
    }

    public void setListener(BookActionListener listener) {
        this.listener = listener;
    }

    /**
     * getProgress returns a percentage, where a negative value means unknown and zero means not
     * read. getRecord supplies the stored book used as a fallback. isSelected and toggleSelect
     * decide selection by whatever rule the implementer uses.
     */
    public interface BookActionListener {
        float getProgress(Book book);

        void startDrag(BookShelfAdapter2.BookHolder holder);

        Book getRecord(Book book);

        boolean isSelected(Book book);

        void toggleSelect(Book book);
    }

}
