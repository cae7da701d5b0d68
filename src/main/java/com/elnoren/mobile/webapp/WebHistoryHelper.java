package com.elnoren.mobile.webapp;

import android.webkit.WebBackForwardList;

import com.gartetor.ui.WebClient;

public class WebHistoryHelper {
    public static final String NEXT_FUNC_TAG= "#NEXTFUNC";
    public static final String INNER_TAG= "#INNER";

    private WebClient webClient;

    public WebHistoryHelper(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * page history.
     * 用当前位置向前(INNER_TAG=-1)循环,直到与开头相等(没有INNER_TAG时),则是第一个page.
     */
    public boolean isAtFirstPage(){
        // The offset is zero or negative, so subtracting one gives a negative step whenever there
        // is history to go back through.
        int first_inner = getInnerOffset()-1;
        return first_inner < 0 && !isAllInnerPages();
    }

    /**
     * back or go inner
     */
    public boolean goBack(){
        // When every entry is an inner page, no navigation happens and false is returned.
        if(isAllInnerPages()){
            return false;
        }

        int first_inner = getInnerOffset()-1;
        webClient.goBackOrForward(first_inner);

        // Returns true when a back step was taken, since the step is always negative here.
        return first_inner < 0;
    }

    /**
     * Counts the run of consecutive INNER_TAG URLs ending at the current entry, as a negative
     * number; for example, three inner entries in a row give -3. A current URL without the tag
     * gives 0.
     */
    private int getInnerOffset(){

        WebBackForwardList list = webClient.getWebView().copyBackForwardList();

        String current_url = null;
        if(list != null && list.getCurrentItem()!=null) {
            current_url = list.getCurrentItem().getUrl();
        }

        int offset = 0;
        if(current_url !=null && current_url.contains(INNER_TAG)) {
            int   current_index = list.getCurrentIndex();
            for ( ; current_index >=0 ; current_index--) {
                String url  = list.getItemAtIndex(current_index).getUrl();
                if(!url.contains(INNER_TAG)){
                    break;
                }

                offset--;
            }
        }

        return offset;
    }

    public boolean isAllInnerPages(){
        WebBackForwardList webBackForwardList = webClient.getWebView().copyBackForwardList();

        // Starts at index 1, so the first history entry is never checked.
        int current_index = 1;
        for (; current_index <= webBackForwardList.getCurrentIndex()  ; current_index++) {
            String url            = webBackForwardList.getItemAtIndex(current_index).getUrl();

            if(url != null && !url.contains(INNER_TAG)){
                return false;
            }
        }

        return true;
    }
}
