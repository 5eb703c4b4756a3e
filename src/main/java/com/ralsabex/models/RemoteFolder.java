/*
 * Base for a server-side folder known locally by a numeric id. The id is either given directly or
 * parsed from the name of a local directory. refreshName asks the server for the folder
 * asynchronously, and the answer comes back through handleNotification. A changed name is stored
 * and passed to the subclass's save; a reply without a name, or a failure of type
 * WS_FAIL_ERROR_404, calls the subclass's delete.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class RemoteFolder implements INotifiable {

    private final HashSet<Notify> listNotification = new HashSet<>();
    private final int id;
    private final Agent agent;
    final Path path;
    String name;

    RemoteFolder(Agent agent, int id) {

        register();

        this.agent = agent;

        this.path = null;

        this.id = id;

        this.name = "";

    }

    RemoteFolder(Agent agent, Path path) {

        register();

        this.agent = agent;

        this.path = path;

        // The directory name must be an integer, so a path ending in "42" gives id 42; any other
        // name makes parseInt throw NumberFormatException and construction fails.
        this.id = Integer.parseInt(this.path.toFile().getName());

        this.name = "";

    }

    protected abstract void save(String folderName);

    protected abstract void delete();

    public int getId() {

        return id;

    }

    public String getName() {

        return name;

    }

    public Agent getAgent() {

        return agent;

    }

    public int getStatus() {

        return agent.getStatus();

    }

    public int getClientId() {

        return agent.getClientId();

    }

    public int getUserId() {

        return agent.getUserId();

    }

    public Path getPath() {

        return path;

    }

    /**
     * Negative ids send no request. The request asks for untrashed folders sorted by name, with
     * the folderRead right. A RoutingException is only logged, so the caller gets no sign that
     * nothing was sent.
     */
    public void refreshName() {

        if (getId() < 0) {

            return;

        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");

        params.put("sort", "[{\"property\":\"name\"}]");

        params.put("right", "folderRead");

        params.put("id", getId());

        try {

            WebServiceFactory
                    .getInstance()
                    .getWebService(
                            this,
                            Routing.getRoute(
                                    "FOLDER",
                                    agent,
                                    params
                            )
                    ).send("get", "ASYNC");

        } catch (RoutingException e) {

            AppLogger.getInstance().logException(this, e);

        }

    }

    @Override
    public void setListNotificationInterests() {

        // Subscribes to both outcomes of web service calls, which handleNotification tells apart
        // below.
        listNotification.addAll(
                new HashSet<>(Arrays.asList(
                        Notify.WS_SUCCESS,
                        Notify.WS_FAIL
                )));

    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {

        return listNotification;

    }

    @Override
    public void handleNotification(INotification note) {

        switch (note.getName()) {

            case WS_SUCCESS:

                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();

                // A successful reply without data.name is treated as the folder being gone. An
                // unchanged name leaves everything untouched, so save runs only on a real rename.
                String newName = webServiceResponse.getJsonParser().getString(
                        "data", "name"
                );

                if (newName != null) {

                    if (!newName.equals(getName())) {

                        this.name = newName;

                        save(newName);

                    }

                } else {

                    delete();

                }

                break;

            case WS_FAIL:

                // Only WS_FAIL_ERROR_404 failures delete; any other failure keeps the current
                // name.
                if (note.getType() == Notify.TYPE.WS_FAIL_ERROR_404) {

                    delete();

                }

                break;

            default:
                break;
        }
    }

}
