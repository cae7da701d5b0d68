/*
 * The server stand-in's routes for the classroom screen cast (ScreenCastController2): what the app sends to the
 * screen of the logged-in user while his cast is on; FanyaRoutes keeps each user's cast switch and the commands his
 * screen has been sent (FanyaRoutes.screenCommands).
 */
package server;

public class ScreenRoutes {

    public static void install(AppServer server) {
        // loadPageDataAsync / sendOptRequest (multipart jsonData: {"type", "opt": 1 with the "urls" to show, 0 to close}).
        server.route("/apis/screen/resourceToScreen",
                request -> FanyaRoutes.of(server).toScreen(request, GroupRoutes.multipart(request).get("jsonData")));
        // The cast remote's moves on what the phone shows (multipart resType: 3 a note by uuid, 6 a topic, 8 a course, 9 a
        // notice; direction: 0 down, 1 up, -1 the centre).
        server.route("/apis/screen/scroll", request -> {
            java.util.Map<String, Object> command = new java.util.LinkedHashMap<>();
            command.put("cmd", "scroll");
            command.putAll(GroupRoutes.multipart(request));
            FanyaRoutes.of(server).toScreen(request, new com.google.gson.Gson().toJson(command));
        });
        // sendSlideByIndex: a note (panelId: its id) opened on the phone, page 1, or closed, page 0; sendChapterPage the
        // same for a notice (panelId: its idCode).
        for (String path : new String[]{"noteToScreen", "noticeToScreen"}) {
            server.route("/apis/screen/" + path, request -> {
                java.util.Map<String, Object> command = new java.util.LinkedHashMap<>();
                command.put("cmd", path);
                command.put("panelId", request.params.get("panelId"));
                command.put("page", request.params.get("page"));
                FanyaRoutes.of(server).toScreen(request, new com.google.gson.Gson().toJson(command));
            });
        }
        // sendResourceTopic: a group topic (panelId: its uuid) opened on the phone, direction 1, or closed, direction 0.
        server.route("/apis/screen/topicToScreen", request -> {
            java.util.Map<String, Object> command = new java.util.LinkedHashMap<>();
            command.put("cmd", "topicToScreen");
            for (String name : new String[]{"panelId", "topicId", "direction"}) {
                command.put(name, request.params.get(name));
            }
            FanyaRoutes.of(server).toScreen(request, new com.google.gson.Gson().toJson(command));
        });
    }
}
