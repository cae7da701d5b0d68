/*
 * Shows a mixed list in which PhraseBean entries render as phrase tags and PhraseItem entries
 * render as a text box for typing a new phrase. Both use one layout and one view type, and each
 * bind shows either the tag area or the edit box and hides the other. User actions go out through
 * PhraseActionListener: tag taps, every text change in the box, Enter with non-blank text, and
 * Delete on an empty box or with the caret at the start. The editable flag decides only whether
 * tags show selection colours and accept taps.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.UUID;

public class PhraseAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Raw list mixing PhraseBean and PhraseItem; an entry of any other class matches neither
     * branch in onBindViewHolder and leaves the row as it was.
     */
    private List items;

    private PhraseActionListener listener;

    /**
     * Fixed at construction. When false, tags are drawn grey with no click listener, whatever
     * their selected state.
     */
    private boolean editable = true;

    public PhraseAdapter(Context context, List phraseBaseList, boolean editable,  PhraseActionListener l) {
        this.context = context;
        this.items = phraseBaseList;
        this.listener = l;
        this.editable = editable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhraseViewHolder(LayoutInflater.from(context).inflate(R.layout.phrase_tag, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if( items.get(position) instanceof PhraseBean) {
            PhraseBean item = (PhraseBean) items.get(position);
            PhraseViewHolder viewHolder = (PhraseViewHolder) holder;
            // Both visibilities are set on every bind because a holder last used for the edit box
            // may be reused for a tag.
            viewHolder.phraseLayout.setVisibility(View.VISIBLE);
            viewHolder.editModeEdit.setVisibility(View.GONE);
            viewHolder.contentView.setText(item.getContent());
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.phraseLayout.setPadding(20,2,20,2);
            if (editable) {
                if (item.isSelected()) {
                    viewHolder.phraseLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_blue_corner));
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    viewHolder.phraseLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_corner));
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_3d3d3d));
                }
                // The position tag lets onPhraseClick find the tapped phrase from the View it
                // receives.
                viewHolder.phraseLayout.setTag(position);
                viewHolder.phraseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onPhraseClick(view);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                viewHolder.phraseLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_corner));
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_3d3d3d));
            }
        }
        else if( items.get(position) instanceof PhraseItem ){
            PhraseViewHolder viewHolder = (PhraseViewHolder) holder;
            PhraseItem phraseItem = (PhraseItem) items.get(position);
            viewHolder.phraseLayout.setVisibility(View.GONE);
            viewHolder.editModeEdit.setVisibility(View.VISIBLE);
            if (viewHolder.textWatcher != null) {
                viewHolder.editModeEdit.removeTextChangedListener(viewHolder.textWatcher);
            }
            viewHolder.editModeEdit.setText(phraseItem.getContent());
            viewHolder.contentView.setVisibility(View.GONE);
            // The watcher from the previous bind is taken off before setText, so only the current
            // watcher reports changes to the listener.
            viewHolder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if( listener!=null ){
                        listener.onTextChanged(editable.toString());
                    }
                }
            };
            viewHolder.editModeEdit.addTextChangedListener(viewHolder.textWatcher);
            // setOnKeyListener replaces any earlier listener, so unlike the watcher it needs no
            // removal before rebinding.
            viewHolder.editModeEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Delete calls onBackspace only when the box is empty or the caret is at
                        // position 0. Returning false still lets the EditText handle the key
                        // itself.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if( listener!=null ){
                                EditText editText = (EditText)view;
                                if( TextUtils.isEmpty(editText.getText().toString()) ) {
                                    listener.onBackspace();
                                }
                                else if( editText.getSelectionStart()==0 ){
                                    listener.onBackspace();
                                }
                            }
                            return false;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if( listener!=null ){
                                EditText editText = (EditText)view;
                                if( !TextUtils.isEmpty(editText.getText().toString().trim()) ) {
                                    listener.onPhraseAdd(editText.getText().toString().trim());
                                    editText.setText("");
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhraseViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        View rootView;
        View phraseLayout;
        EditText editModeEdit;
        TextWatcher textWatcher;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            phraseLayout = itemView.findViewById(R.id.phrase_layout);
            editModeEdit = (EditText) itemView.findViewById(R.id.edit_mode_et);
        }
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing adapter, as in adapter.new
     * PhraseItem().
     */
    public class PhraseItem{
        private String content;
        /**
         * A fresh UUID with its dashes removed, giving 32 hex characters, unless setId replaces
         * it.
         */
        private String id = UUID.randomUUID().toString().replaceAll("-","");

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId(){
            return this.id;
        }

        public void setId(String id){
            this.id = id;
        }
    }


    /**
     * onTextChanged fires after every edit of the box, including the clearing that follows
     * onPhraseAdd.
     */
    public interface PhraseActionListener {
        void onPhraseAdd(String phrase);

        void onTextChanged(String content);

        void onPhraseClick(View view);

        void onBackspace();
    }

}
