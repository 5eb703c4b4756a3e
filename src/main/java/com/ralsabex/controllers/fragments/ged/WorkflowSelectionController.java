/*
 * Lists the agent's workflows in a three-column grid, showing for each an enable toggle, a name
 * link and a count of active processes. initialize reads the Agent from the bundle and asks for
 * the workflows through getWorflows. A WS_SUCCESS notification carries the response;
 * WorkflowManager hydrates its JSON into Workflow objects, and onWorkflowReceipt rebuilds the grid
 * on the FX application thread. Each row's toggle is wired to the workflow's save and delete
 * methods, and its link opens the workflow validation page on the API host.
 */
package com.ralsabex.controllers.fragments.ged;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkflowManager;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.ui.ToggleOnOff;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWorkflowProxy;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Workflow;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

/**
 * Classe associée à la vue de sélection des WorkFlow
 */
public class WorkflowSelectionController extends FragmentController implements IWorkflowProxy {
    private final String   title   = I18n.getInstance().getString("Sélection Worflow");
    private GridPane workFlowContainer;
    /**
     * Taken from the bundle in initialize; used to filter the received workflows and to hydrate
     * responses.
     */
    private Agent          agent;

    public WorkflowSelectionController(ViewController viewController,
                                       Parent container) {
        super(viewController, container, "workFlowSelection.fxml");
    }

    @Override
    public void initialize() {
        super.initialize();
        // The bundle must be an Agent, otherwise the cast throws ClassCastException.
        this.agent = (Agent) this.getBundle();
        this.workFlowContainer = (GridPane) this.getChildByID("workFlowContainer");
        try {
            // A RoutingException is only logged, and the grid stays empty.
            getWorflows(this, agent);
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * On obtiens l'objet hydraté contenant les  workflows à afficher
     *
     * @param workflows l'objet hydraté voir doc de la classe Workflow
     */
    @Override
    public void onWorkflowReceipt(List<Workflow> workflows) {
        final GridPane gridPaneTitle = (GridPane) getChild("workFlowTitle");
        // Children and column constraints of both grids are cleared first, so a repeated response
        // rebuilds the table instead of adding more columns.
        this.workFlowContainer.getChildren().clear();
        this.workFlowContainer.getColumnConstraints().clear();
        gridPaneTitle.getColumnConstraints().clear();
        Label titleEnable = (Label) getChild("workflowEnabled");
        titleEnable.setText(I18n.getInstance().getString("Activé"));
        Label titleName = (Label) getChild("workflowName");
        titleName.setText(I18n.getInstance().getString("Nom"));
        Label titleInProgress = (Label) getChild("workflowCount");
        titleInProgress.setText(I18n.getInstance().getString("En cours"));

        // Rows start at 1, and workflows of other agents are skipped without using up a row:
        // workflows of agents A, B, A fill rows 1 and 2.
        int row = 1;
        for (Workflow workflow : workflows) {
            if (!workflow.getAgent().equals(this.agent)) {
                continue;
            }
            ToggleOnOff toggleButton = new ToggleOnOff("#0DC00D", "#AAAAAA");
            Hyperlink name = new Hyperlink();
            try {
                // The link is the host with scheme plus the validation list page and the workflow
                // id. If the host cannot be resolved, the hyperlink is still shown but has no
                // tooltip and no action.
                final String link = HostApiResolver.getInstance().getHostWithScheme()
                        .concat("/index.php?do=workflow_validation_liste&id=" + workflow.getId());
                name.setTooltip(Util.getInstance().tooltip(workflow.getTooltip()));
                name.setOnMousePressed(event -> {
                    try {
                        Util.getInstance().openUrl(link);
                    } catch (URISyntaxException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
            } catch (ApiHostException e) {
                AppLogger.getInstance().logException(this, e);
            }
            name.getStyleClass().addAll("segoe", "itemTextSmallest");

            name.setText(workflow.getName());
            // The toggle starts from isInteresting() and is given the workflow's save and delete
            // methods as its two actions.
            toggleButton
                    .addEventListener(workflow.isInteresting(), workflow::save, workflow::delete);
            toggleButton.getStyleClass().addAll("toggle-button", "titleconfig");
            toggleButton.setPrefHeight(45);

            final BorderPane panelValueToggle = new BorderPane();

            panelValueToggle.setCenter(toggleButton);

            // Three addRow calls with the same row index append cells in columns 0, 1 and 2 of
            // that row.
            this.workFlowContainer.addRow(row, panelValueToggle);
            final BorderPane panelValueName = new BorderPane();

            panelValueName.setCenter(name);

            this.workFlowContainer.addRow(row, panelValueName);
            Label activesProcess = new Label(String.valueOf(workflow.getActivesProcess()));
            activesProcess.getStyleClass().addAll("itemTextSmallest", "segoe");
            final BorderPane panelValueStatus = new BorderPane();

            panelValueStatus.setCenter(activesProcess);
            this.workFlowContainer.addRow(row, panelValueStatus);

            row = row + 1;
        }
        // Columns take 20, 60 and 20 percent. The same constraint objects go to the title grid and
        // the content grid, so the headers line up with the rows.
        ColumnConstraints columnActive = new ColumnConstraints();
        columnActive.setPercentWidth(20);
        this.workFlowContainer.getColumnConstraints().add(columnActive);
        gridPaneTitle.getColumnConstraints().add(columnActive);

        ColumnConstraints columnName = new ColumnConstraints();
        columnName.setPercentWidth(60);
        this.workFlowContainer.getColumnConstraints().add(columnName);
        gridPaneTitle.getColumnConstraints().add(columnName);

        ColumnConstraints columnInProgress = new ColumnConstraints();
        columnInProgress.setPercentWidth(20);
        this.workFlowContainer.getColumnConstraints().add(columnInProgress);
        gridPaneTitle.getColumnConstraints().add(columnInProgress);
    }

    @Override
    public void handleNotification(final INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case WS_SUCCESS:
                final WebServiceResponse
                        webServiceResponse = (WebServiceResponse) note.getBody();
                // Hydration and the grid rebuild run through Facade.execute on the FX application
                // thread, as JavaFX node changes require.
                Facade.getInstance().execute(() -> onWorkflowReceipt(
                        WorkflowManager.getInstance().hydrateWorkflows(this.agent, webServiceResponse.getJsonParser())),
                        Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                break;
            default:
                break;
        }
    }

    /**
     * Liste des événement écouté par cette classe
     */
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        // Adds the web service success and failure notifications to the base interests.
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL)));
    }

}
