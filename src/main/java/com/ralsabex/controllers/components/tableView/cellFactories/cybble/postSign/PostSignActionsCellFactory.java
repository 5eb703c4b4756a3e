/*
 * Builds table cells holding one sign button whose label, style, tooltip and clickability follow
 * the post-sign workflow of the row's Document. The decision runs in order: whether the current
 * agent has already signed, then whether the workflow status has reached READY, then which
 * signatory is flagged next and whether that is the document's agent. Only two outcomes make the
 * button clickable. Clicking opens a postSign page derived from the web-service setting, with the
 * workflow id and the agent token as query parameters.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.UserCybbleSignatory;
import com.ralsabex.models.tree.common.Document;

import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class PostSignActionsCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

  private BaseController controller;
  private boolean isGarbaged = false;

  private class PostSignActionsCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

    private boolean isGarbaged = false;
    @Override
    public void setGarbaged() {
      this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
      return isGarbaged;
    }


    @Override
    protected void updateItem(Integer item, boolean empty) {
      // Only a non-empty item in a row bound to a Document produces a button; otherwise the
      // graphic is cleared.
      if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {

        Document document = (Document) getTableRow().getItem();


        VBox vBox = new VBox();
        vBox.setSpacing(10d);
        vBox.setAlignment(Pos.CENTER);


        Button sign = new Button();
        // The sign image is set for every state; only the text, style, tooltip and opacity vary
        // below.
        ImageViewCached imageViewCachedSign = new ImageViewCached("graphics/sign.png");

        sign.setGraphic(imageViewCachedSign);
        sign.setGraphicTextGap(12d);

        // Stays false unless a branch sets it: only "Signer" (agent is next and status is READY)
        // and "Poursuivre" (status below READY) enable the click.
        boolean hasClickEnable = false;

        if (!document.isSignedByMe()) {
          // has not signed the document

          sign.getStyleClass().setAll("inputbuttonLarge", "buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

          // This is a numeric comparison against STATUS_READY's value: anything lower means the
          // workflow setup is unfinished, which leads to the "Poursuivre" branch.
          if (document.getWorkFlowPostSignStatus().getStatus() >= WorkFlowPostSignStatus.STATUS.STATUS_READY.getValue()) {


            UserCybbleSignatory userCybbleSignatoryNextSignatory = null;
            // The first signatory flagged as next wins, so the list order decides if several carry
            // the flag.
            for (UserCybbleSignatory userCybbleSignatory : document.getSignatoriesList()) {
              if (userCybbleSignatory.isNextSignatory()) {
                userCybbleSignatoryNextSignatory = userCybbleSignatory;
                break;
              }
            }

            if (userCybbleSignatoryNextSignatory != null) {
              // Equality between the next signatory and the document's agent decides whether the
              // current user is the one to sign.
              if (userCybbleSignatoryNextSignatory.equals(document.getAgent())) {
                // it's me next to sign

                if (document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_READY)) {
                  // Only an exact READY status enables signing; any higher status with the agent
                  // as next signatory shows a disabled processing label instead.
                  sign.setText(I18n.getInstance().getString("Signer"));
                  sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Signer le courrier")));
                  hasClickEnable = true;
                } else {
                  sign.setText(I18n.getInstance().getString("En cours de traitement"));
                  sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("En cours de traitement")));
                  hasClickEnable = false;
                }
              } else {
                // other agent to sign
                hasClickEnable = false;
                // Another signatory is due, so the button is restyled, dimmed to 0.6 and given a
                // tooltip naming that signatory through its toString.
                sign.getStyleClass().setAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
                sign.setText(I18n.getInstance().getString("En attente"));
                sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("En attente de signature de %s", userCybbleSignatoryNextSignatory.toString())));
                sign.setOpacity(0.6);
              }

            } else {
              // document in status ended for other or in status finish
              if (document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_ENDED)) {
                // With no signatory flagged as next, ENDED and FINISH both read "Terminé" and
                // differ only in the tooltip, which tells whether the letter was also sent.
                sign.setText(I18n.getInstance().getString("Terminé"));
                sign.getStyleClass().setAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
                sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Le courrier a été signé")));
                sign.setOpacity(0.6);
              } else if (document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_FINISH)) {
                sign.setText(I18n.getInstance().getString("Terminé"));
                sign.getStyleClass().setAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
                sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Le courrier a été signé et envoyé")));
                sign.setOpacity(0.6);
              }


            }


          } else {


            // A status below READY lets the agent reopen the setup page to continue configuring
            // the workflow.
            sign.setText(I18n.getInstance().getString("Poursuivre"));
            sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Poursuivre la mise en place")));


            hasClickEnable = true;
          }

          if (hasClickEnable) {
            // The listener captures this update's document and logs its id before building the
            // page URL.
            controller.addActionEventListener(sign, ActionEvent.ACTION, event -> {
              AppLogger.getInstance().log(this, "SIGN DOCUMENT " + document.getId());
              try {

                // open the post sign web page with agent token as parameter
                String url = Settings.getInstance().getWS()
                    .replace("/api", "/templates/base/Module/Cybble/postSign.html")
                    .concat("?workflowId=").concat(String.valueOf(document.getWorkflowId()))
                    .concat("&token=").concat(document.getAgent().getToken());
                // The URL comes from the web-service setting with "/api" replaced by the postSign
                // template path (String.replace swaps every occurrence), followed by workflowId
                // and token. A URISyntaxException from openUrl is logged and not rethrown.
                Util.getInstance().openUrl(url);
              } catch (URISyntaxException e) {
                AppLogger.getInstance().logException(this, e);
              }
            });
          }


        } else {
          // has been signed the document

          if (document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_ENDED)) {
            // Here the agent has already signed, so the button is never clickable; ENDED and
            // FINISH show "Terminé" with their respective tooltips.
            sign.setText(I18n.getInstance().getString("Terminé"));
            sign.getStyleClass().addAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
            sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Le courrier a été signé")));
            sign.setOpacity(0.6);
          } else if (document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_FINISH)) {
            sign.setText(I18n.getInstance().getString("Terminé"));
            sign.getStyleClass().addAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
            sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Le courrier a été signé et envoyé")));
            sign.setOpacity(0.6);
          } else {
            // Any other status means the agent signed but the workflow continues, so the button
            // shows "En attente" with a reminder that the agent has already signed.
            sign.getStyleClass().setAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
            sign.setText(I18n.getInstance().getString("En attente"));
            sign.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Vous avez déjà signer ce courrier")));
            sign.setOpacity(0.6);
          }




        }
        vBox.getChildren().add(sign);
        // Each filled update builds a new VBox and button, replacing the previous graphic.
        setGraphic(vBox);


      } else {
        // Only the graphic is cleared because this cell never sets text.
        setGraphic(null);
      }
    }
  }

  public PostSignActionsCellFactory(BaseController controller) {
    this.controller = controller;
  }

  @Override
  public void setGarbaged() {
    this.isGarbaged = true;
  }

  @Override
  public boolean isGarbaged() {
    return isGarbaged;
  }

  @Override
  public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
    // Each call returns a new independent cell; the controller is the only shared state.
    return new PostSignActionsCell();
  }
}
