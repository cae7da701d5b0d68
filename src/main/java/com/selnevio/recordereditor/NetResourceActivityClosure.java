package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Back handler for folder navigation that steps up one level and reloads.
 */
@NBSInstrumented
class NetResourceActivityClosure implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The guard leaves an empty stack alone at the root.
        if (this$0.folderStack.size() > 0) {
            this$0.folderStack.remove(this$0.folderStack.size() - 1);
        }
        if (this$0.folderStack.size() > 0) {
            this$0.currentFolderId = this$0.folderStack.get(this$0.folderStack.size() - 1);
        } else {
            // An empty id stands for the root when no folder is left on the stack.
            this$0.currentFolderId = "";
        }
        // The reload starts from the first page.
        this$0.pageIndex = 1;
        this$0.loadResources(true);
        NBSActionInstrumentation.onClickEventExit();
    }
}
