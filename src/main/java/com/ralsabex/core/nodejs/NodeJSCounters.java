/*
 * Keeps one agent's counters, read from a JSON payload, along with the title and bullet-style
 * message shown with them. setData clears every value and then fills in each counter whose key is
 * present in the payload. The virtual-print count is not read from the payload; it is taken from
 * PrintUploadBundle. isForAgent matches this instance to an agent by comparing the stored uid with
 * that agent's serialized form. getSum adds six of the seven counts into one total.
 */
package com.ralsabex.core.nodejs;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.I18n;
import com.ralsabex.models.Agent;
import com.ralsabex.models.PrintUploadBundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeJSCounters {

  /**
   * Set once by the package-private constructor and compared as a whole string with
   * Agent.serialize(); a null uid makes isForAgent throw NullPointerException.
   */
  private final String uid               ;
  private int      inError           ;
  private int      toSend            ;
  private int      notRead           ;
  private int      sentNotRead       ;
  private int      toPrint           ;
  private int      postSignToSign    ;
  /**
   * Holds PrintUploadBundle.size() as it was at the last setData call, so it can go stale until
   * the next payload arrives.
   */
  private int      waitingVirtualPrint ;
  /**
   * An empty string means the last payload gave no value; the getters never return null.
   */
  private String   paypost   = "";
  private String   message   = "";
  private String   title     = "";

  NodeJSCounters(String uid) {
    this.uid                = uid;
  }

  public Boolean isForAgent(Agent agent) {
    return this.uid.equals(agent.serialize());
  }

  public int getWaitingVirtualPrint() {
    return this.waitingVirtualPrint;
  }

  /**
   * Every field is reset first, so a key missing from this payload reads as 0 or "" rather than
   * keeping the previous payload's value. Nothing else is parsed unless counters.document is
   * present and not null, and that includes title, body and payPost.
   */
  public void setData(JSONObject data) {
    this.inError                = 0;
    this.toSend                 = 0;
    this.notRead                = 0;
    this.sentNotRead            = 0;
    this.toPrint                = 0;
    this.postSignToSign         = 0;
    this.waitingVirtualPrint    = 0;
    this.paypost                = "";
    this.message                = "";
    this.title                  = "";

    try {
      if (
        data.has("counters") && !data.isNull("counters")
        && data.getJSONObject("counters").has("document") && !data.getJSONObject("counters").isNull("document")
      ) {
        JSONObject documentEntry = data.getJSONObject("counters").getJSONObject("document");

        // A value that is not an Integer, such as a quoted "3", is ignored and the counter stays
        // at 0.
        if (documentEntry.has("inError") && documentEntry.get("inError") instanceof Integer) {
          this.inError                = documentEntry.getInt("inError");
          AppLogger.getInstance().log(this, "receive get Counter inError " + this.inError);
        }
        if (documentEntry.has("toSend") && documentEntry.get("toSend") instanceof Integer) {
          this.toSend                 = documentEntry.getInt("toSend");
          AppLogger.getInstance().log(this, "receive get Counter toSend " + this.toSend);
        }
        if (documentEntry.has("notRead") && documentEntry.get("notRead") instanceof Integer) {
          this.notRead                = documentEntry.getInt("notRead");
          AppLogger.getInstance().log(this, "receive get Counter notRead " + this.notRead);
        }
        if (documentEntry.has("sentNotRead") && documentEntry.get("sentNotRead") instanceof Integer) {
          this.sentNotRead                = documentEntry.getInt("sentNotRead");
          AppLogger.getInstance().log(this, "receive get Counter sentNotRead " + this.sentNotRead);
        }
        if (documentEntry.has("toPrint") && documentEntry.get("toPrint") instanceof Integer) {
          this.toPrint                = documentEntry.getInt("toPrint");
          AppLogger.getInstance().log(this, "receive get Counter toPrint " + this.toPrint);
        }
        if (documentEntry.has("postSignToSign") && documentEntry.get("postSignToSign") instanceof Integer) {
          this.postSignToSign         = documentEntry.getInt("postSignToSign");
          AppLogger.getInstance().log(this, "receive get Counter postSignToSign " + this.postSignToSign);
        }

        // This is only reached when the document block exists; without it the count stays at 0
        // even if prints are waiting.
        this.waitingVirtualPrint = PrintUploadBundle.size();

        if (
          data.getJSONObject("counters").has("payPost") && !data.getJSONObject("counters").isNull("payPost")
        ) {
          JSONObject payPostEntry = data.getJSONObject("counters").getJSONObject("payPost");
          if (payPostEntry.has("nbPayPosts") ) {
            // Any value whose text parses as a double is rounded up, so 2.1 becomes 3 and is
            // stored as "3". Non-numeric text throws NumberFormatException, which the
            // JSONException catch does not handle, so it leaves setData.
            this.paypost = String.valueOf((int)Math.ceil(Double.parseDouble(payPostEntry.get("nbPayPosts").toString())));
            AppLogger.getInstance().log(this, "receive get Counter paypost " + this.paypost);
          }
        }
        if (data.has("body") && data.get("body") instanceof String) {
          // Each line of the body gets a " - " prefix, so "a\nb" becomes " - a\n - b". The
          // waiting-print line is appended only when a body is present and the count is above
          // zero.
          this.message = " - " + data.getString("body").replace("\n", "\n - ");
          if (this.waitingVirtualPrint > 0) {
            this.message += "\n" + " - " + I18n.getInstance().getString("Courriers en attente de sélection de modèle : %s", this.waitingVirtualPrint);
          }
          AppLogger.getInstance().log(this, "receive get Counter body " + this.message);
        }
        if (data.has("title") && data.get("title") instanceof String) {
          this.title    = data.getString("title");
          AppLogger.getInstance().log(this, "receive get Counter title " + this.title);
        }
      }
    }
    catch (JSONException e) {
      // Fields parsed before the failing key keep their new values, and the fields after it keep
      // their reset values.
      e.printStackTrace();
    }
  }

  public int getInError() {
    return this.inError;
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * sentNotRead is left out of this total and paypost is not included either. For example, inError
   * 1, toSend 2, notRead 3, toPrint 0, postSignToSign 0 and waiting 1 give 7.
   */
  public int getSum() {
    return
      this.getInError()
      + this.getToSend()
      + this.getNotRead()
      + this.getToPrint()
      + this.getPostSignToSign()
      + this.getWaitingVirtualPrint()
    ;
  }

  public int getToSend() {
    return this.toSend;
  }

  public int getNotRead() {
    return this.notRead;
  }

  public int getToPrint() {
    return this.toPrint;
  }

  public int getSentNotRead() {
    return this.sentNotRead;
  }

  public int getPostSignToSign() {
    return this.postSignToSign;
  }

  public String getPaypost() {
    return this.paypost;
  }

  public String getMessage() {
    return this.message;
  }
}
