/*
 * Shows a view controller in a blocking application-modal window owned by the main stage. show
 * loads the controller's FXML layout, sizes the scene from the controller's width and height,
 * applies the application stylesheet and a transparent fill, passes the loaded root to the
 * controller, then waits for the window to close; any failure is logged and becomes an exit
 * request.
 */
package com.ralsabex.interfaces;

import com.ralsabex.Main;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * This interface use to implements show modal
 *
 */
public interface IModal {

    /**
     * This methode show modal
     * @param _controller to use in modal stage
     */
     default void show(ViewController _controller) {
        try {
            Stage ModalStage = new Stage();

            ModalStage.initStyle( _controller.getStageStyle() );

            ModalStage.initOwner( Main.getStage() );
            ModalStage.initModality( Modality.APPLICATION_MODAL );           
            // The loader is kept in the shared Main.loader, replacing the one from any earlier
            // load.
            Main.loader = new FXMLLoader( Main.getResource(_controller.getFxmlLayout() ));
        	Parent page = Main.loader.load();
            ModalStage.setScene( new Scene(page, _controller.getWidth().doubleValue(), _controller.getHeight().doubleValue() ) );
            
        	ModalStage.setResizable( _controller.isResizable() );
			Main.setCssForApplication( ModalStage.getScene() );
			ModalStage.getScene().setFill( null );
            
            // Runs before showAndWait, so the controller prepares the page before the window
            // appears.
            _controller.initialize(page);

            ModalStage.setTitle( _controller.getTitle() );
            ModalStage.showAndWait();
        } catch (Throwable ex) {
        	ex.printStackTrace();
            AppLogger.getInstance().logThrowable(this, ex);
            Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
        }
    }
}
