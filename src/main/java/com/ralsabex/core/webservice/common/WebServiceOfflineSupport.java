package com.ralsabex.core.webservice.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.peer.WebServiceOfflineSupportPeer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cette classe permet de gérer le cache du WebService
 * L'utilisateur définit si le cache est utilisé et l'objet utilisera les méthodes mis à sa disposition pour stocker
 * et récupérer des anciens appels API
 */
public class WebServiceOfflineSupport implements IObserver {

    /**
     * Created eagerly at class load, which runs the constructor and its register() call exactly
     * once.
     */
    private static final WebServiceOfflineSupport INSTANCE = new WebServiceOfflineSupport();
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final ConcurrentHashMap<String, Bundle> toRegisterData = new ConcurrentHashMap<>();

    /**
     * Constructeur privé SINGLETON
     */
    private WebServiceOfflineSupport() {
        AppLogger.getInstance().log(this, "construct");
        register();
    }

    /**
     * Accès à la class implémentant le pattern SINGLETON
     *
     * @return Instance de la class
     */
    public static WebServiceOfflineSupport getInstance() {
        return INSTANCE;
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Objet bundle permettant de stocker une valeur à un index défini
     * La valeur sera mise en attente d'enregistrement par la méthode save()
     */
    public final class Bundle {

        private final String key;
        private String data;

        Bundle(String key, String data) {
            this.key = key;
            this.data = data;
        }

        /**
         * Only called on an OFFLINE_SUPPORT_REGISTER notification, so a bundle from getBundle
         * stays unstored until one is sent.
         */
        private void save() {
            toRegisterData.put(key, this);
        }

        public String getData() {
            return data;
        }

        void setData(String data) {
            this.data = data;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Crée un nouveau Bundle
     *
     * @param key  Index de l'objet
     * @param data Donnée à mémoriser
     * @return Bundle
     */
    public Bundle getBundle(String key, String data) {
        return new Bundle(key, data);
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case OFFLINE_SUPPORT_REGISTER:
                // With offline support off, the bundle is dropped and nothing is stored.
                if (Settings.getInstance().getBoolean("OFFLINE_SUPPORT", false)) {
                    Bundle bundle = (Bundle) note.getBody();
                    bundle.save();
                    // Pending bundles are flushed in batches: when a fifth distinct key arrives,
                    // all of them go to the peer and the buffer empties. A repeated key replaces
                    // its pending bundle without growing the count.
                    if (toRegisterData.size() > 4) {
                        WebServiceOfflineSupportPeer.getInstance().save(toRegisterData.values());
                        toRegisterData.clear();
                    }
                }
                break;
            case OFFLINE_SUPPORT_RETREIVE_SYNC:
            case OFFLINE_SUPPORT_RETREIVE_ASYNC:

                WebService webService = (WebService) note.getBody();
                String key = webService.getUrlWithParams().toString();

                // Bundles not yet flushed are answered from memory first, otherwise from the peer.
                // The lookup uses the URL with parameters, so bundle keys must be that same
                // string.
                if (!toRegisterData.containsKey(key)) {
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.OFFLINE_SUPPORT_SEND, WebServiceOfflineSupportPeer.getInstance().getData(key), note.getType()),
                            webService);

                } else {
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.OFFLINE_SUPPORT_SEND, toRegisterData.get(key).getData(), note.getType()),
                            webService);

                }

                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.OFFLINE_SUPPORT_REGISTER, Notify.OFFLINE_SUPPORT_RETREIVE_ASYNC, Notify.OFFLINE_SUPPORT_RETREIVE_SYNC)));
    }

}
