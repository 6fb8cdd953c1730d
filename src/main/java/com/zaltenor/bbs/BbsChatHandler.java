/*
 * Applies chat results on the UI thread. Message 1 holds a page of MenuItem messages whose first
 * item carries the page number and the page count. When chat.loading is set, the page is older
 * history and goes before the current messages; otherwise it replaces them and the list scrolls to
 * the end. Message 2 confirms a sent message.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.model.MenuItem;

import java.util.ArrayList;

final class BbsChatHandler extends Handler{

	final BbsChat chat;
	
	BbsChatHandler(BbsChat chat)
	  {

	    this.chat = chat;

	  }

	  public final void handleMessage(Message msg)
	  {

	    switch (msg.what) {
	    case 1:
	      ArrayList messageList = (ArrayList)msg.obj;
	      if ((messageList != null) && (messageList.size() > 0)) {
	        // The paging values come only from the first item of the page.
	        chat.currentPage = ((MenuItem)messageList.get(0)).getPage();
	        chat.totalPages = Integer.parseInt(((MenuItem)messageList.get(0)).getPages());
	        if (chat.loading)
	          messageList.addAll(chat.messages);
	        // The last item's title is parsed as a long and compared with lastDate; a larger value
	        // calls setChanged.
	        if ((chat.lastDate != null) && (Long.parseLong(chat.lastDate) < Long.parseLong(((MenuItem)messageList.get(messageList.size() - 1)).getTitle())))
	          BbsChat.setChanged(chat);
	        chat.messages.clear();
	        chat.messages.addAll(messageList);
	        chat.chatAdapter.notifyDataSetChanged();
	        if (!chat.loading)
	          chat.chatList.setSelection(chat.messages.size() - 1);
	      }
	      // Clamps 0 to 1 and current to total; current 3 with total 2 becomes 2 and hides the
	      // "earlier messages" header.
	      if (chat.currentPage == 0)
	        chat.currentPage = 1;
	      if (chat.totalPages == 0)
	        chat.totalPages = 1;
	      if (chat.currentPage > chat.totalPages)
	        chat.currentPage = chat.totalPages;
	      if (chat.currentPage == chat.totalPages)
	        chat.chatList.getHeaderView().setVisibility(View.GONE);
	      else
	        chat.chatList.getHeaderView().setVisibility(View.VISIBLE);
	      // loading is cleared even when the list was null or empty, so a failed page load still
	      // ends the loading state.
	      if (chat.loading)
	        chat.chatList.showHint();
	      chat.loading = false;
	      break;
	    case 2:
	      BbsChat.setChanged(chat);
	      ((MenuItem)chat.messages.get(chat.messages.size() - 1)).setPosition(0);
	      chat.chatAdapter.notifyDataSetChanged();
	      Toast.makeText(chat.getApplicationContext(), R.string.success_send, Toast.LENGTH_SHORT).show();
	      break;
	    }
	  }
}
