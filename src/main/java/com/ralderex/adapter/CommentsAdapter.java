/*
 * Renders comments as single coloured lines of text in a list. Callers set the data, the context
 * used for inflating and a mode flag before the list asks for rows. getView then reuses one holder
 * per row and builds the text from getItemViewType. In mode 1 it also forwards a tap on a row to
 * the registered OnSelectedCommentListener, together with that row's comment.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.model.PracticeListModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter
{

    /**
     * Comments shown by the list. getCount and getView read this field directly, so it must be set
     * before the adapter is attached, and replacing it does not refresh the list by itself.
     */
    private ArrayList<PracticeListModel.CommentsDto> data;

    private static final int TYPE_COUNT = 3;

    private Context context;

    /**
     * Only the value 1 has an effect: it makes getView attach a tap listener to each row it binds.
     */
    private int type;

    public CommentsAdapter()
    {
        super();
    }

    public void setData(ArrayList<PracticeListModel.CommentsDto> data)
    {
        this.data = data;
    }

    public void setContent(Context context)
    {
        this.context = context;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A comment with no reply-id is a plain comment (type 0), and any non-null reply-id makes
        // it a reply (type 1).
        if (data.get(position).getReplyorId() == null)
        {
            return 0;
        }
        else if (data.get(position).getReplyorId() != null)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_COUNT;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // view after getView returns.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comments, null);

            viewHolder.txt_user = (TextView) convertView.findViewById(R.id.txt_user);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

            int currentType = getItemViewType(position);

            if (currentType == 0)
            {
                // The text is the name, ":" and the content, and only the name is coloured. For
                // example, name "Ann" and content "hi" give "Ann:hi" with characters 0 to 3
                // coloured.
                SpannableString ss2 = new SpannableString(data.get(position).getCommentorName() + ":" + data.get(position).getCommentContent());
                ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#46BEBE")), 0, data.get(position).getCommentorName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txt_user.setText(ss2);
            }
            else if (currentType == 1)
            {
                // The text is the replier's name, the two-character reply word, the commented
                // name, ":" and the content, with both names coloured.
                SpannableString ss2 = new SpannableString(data.get(position).getReplyorName()
                        + "回复" + data.get(position).getCommentorName() + ":"
                        + data.get(position).getCommentContent());
                ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#46BEBE")), 0, data.get(position).getReplyorName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second span starts after the replier's name plus the two characters of the
                // reply word. For example, replier "Ann" (3) and commented "Bo" (2) colour
                // characters 0 to 3 and 5 to 7.
                ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#46BEBE")), data.get(position).getReplyorName().length() + 2,
                        data.get(position).getReplyorName().length() + 2
                                + data.get(position).getCommentorName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txt_user.setText(ss2);
            }

            if (type == 1)
            {
                viewHolder.txt_user.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Uses the position captured when this row was bound, so the callback gets
                        // the comment shown at that time. The listener must be set before any tap.
                        onSelectedCommentListener.onSelectedCommentListener(data.get(position));
                    }
                });
            }

        return convertView;
    }

    private static class ViewHolder
    {

        private TextView txt_user;
    }

    public interface OnSelectedCommentListener
    {

        void onSelectedCommentListener(PracticeListModel.CommentsDto comment);
    }

    /**
     * Receives taps from rows while type is 1; it is set through setOnSelectedCommentListener.
     */
    public OnSelectedCommentListener onSelectedCommentListener;

    public void setOnSelectedCommentListener(OnSelectedCommentListener onSelectedCommentListener)
    {
        this.onSelectedCommentListener = onSelectedCommentListener;
    }

}
