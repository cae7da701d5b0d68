/*
 * The server stand-in's routes for part clouddisk: the personal cloud disk of CloudFragment and
 * CloudEditActivity (CloudDiskApi: token, user rights, folder listing, new folder, rename, delete, move, search,
 * download links and the files' bytes, folder shares, their members and join page, saving another's file from a
 * card) and the upload of UploadListActivity and CloudUploadTask. These hosts are https; AppServer tunnels them to
 * its TLS server. Also, over plain http, a special topic's chapters and packages (ChapterDownloadFragment, the
 * download centre's engine and the book downloader). The unit disk (api/sarepan: list, new folder, rename, search) of
 * the account's unit, and a shared folder's content for the share's members, who can save all of it to their disk
 * or into another share of theirs.
 * A class activity's cloud file gets a token and its play link (api/token, api/yunPanLink).
 * State is kept in memory per server; every cloud call needs the session cookie and the _token it issued.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudDiskRoutes {

    /** A file or folder; field names are those of com.elnoren.mobile.clouddisk.bean.CloudDiskFile1. */
    public static class Res {
        public String resid;
        public String name;
        public String puid;
        public boolean isfile;
        public boolean isempty;
        public String size;
        public String suffix;
        public String objectId;
        public transient String parentId;
        public transient byte[] content = {}; // a file's bytes, as uploaded
        public transient String unit; // the unit (fid) whose unit disk holds it; null on a personal disk
    }

    /** A share of a folder; field names are those of com.elnoren.mobile.clouddisk.bean.FolderShare. */
    public static class Share {
        public String shareid;
        public String owner;
        public String type;
        public String weburl;
        public Map<String, Object> rw = new java.util.LinkedHashMap<>(); // resid, shareid, inviteCode, joinpage, endTime
        public final transient List<AppServer.Account> members = Collections.synchronizedList(new ArrayList<>()); // who joined
    }

    /** A chapter of a special topic; field names are those of com.elnoren.mobile.downloadspecial.bean.ChildrenBean. */
    public static class Chapter {
        public int id;
        public String name;
        public int layer = 1;
        public String downUrl;
        public long packSize;
        public transient String specialId;
        public transient String content = ""; // the chapter package's bytes (text)
    }

    private static final Map<AppServer, CloudDiskRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    public final List<Res> files = Collections.synchronizedList(new ArrayList<>());
    public final List<Share> shares = Collections.synchronizedList(new ArrayList<>());
    public final List<Chapter> chapters = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> packages = new ConcurrentHashMap<>(); // special topic -> its whole package's bytes
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // _token -> uid
    private final Map<String, Res> downloads = new ConcurrentHashMap<>(); // download key -> file
    private final AtomicInteger nextId = new AtomicInteger(1);
    private AppServer server;

    public static CloudDiskRoutes of(AppServer server) {
        return INSTANCES.get(server);
    }

    public static void install(AppServer server) {
        CloudDiskRoutes disk = new CloudDiskRoutes();
        disk.server = server;
        INSTANCES.put(server, disk);
        AppServer.Handler token = r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(disk.fail("not logged in"));
                return;
            }
            String issued = UUID.randomUUID().toString();
            disk.tokens.put(issued, account.uid);
            Map<String, Object> out = disk.ok();
            out.put("_token", issued);
            r.send(out);
        };
        server.route("/api/token/uservalid", token);
        server.route("/api/token", token); // ApiUrls.tokenUrl: a class page's token for a cloud file's link
        server.route("/api/sarepan/getUserAuth", r -> {
            if (disk.user(r) == null) {
                r.send(disk.fail("invalid token"));
                return;
            }
            Map<String, Object> out = disk.ok();
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("isSuperAdmin", false);
            out.put("data", data);
            r.send(out);
        });
        server.route("/api/getDirAndFiles", r -> {
            AppServer.Account account = disk.user(r);
            if (account == null) {
                r.send(disk.fail("invalid token"));
                return;
            }
            String parent = r.params.getOrDefault("fldid", "");
            List<Res> list = new ArrayList<>();
            synchronized (disk.files) {
                for (Res res : disk.files) {
                    if (res.unit == null && res.puid.equals(account.puid) && res.parentId.equals(parent)) {
                        list.add(res);
                    }
                }
            }
            Map<String, Object> out = disk.ok();
            out.put("curDir", parent.isEmpty() ? "0" : parent);
            out.put("data", list);
            out.put("shareInfo", disk.shareOf(parent, false)); // the opened folder's share
            r.send(out);
        });
        server.route("/api/newfld", r -> {
            AppServer.Account account = disk.user(r);
            String name = r.params.getOrDefault("name", "").trim();
            String parent = r.params.getOrDefault("fldid", "");
            if (account == null || name.isEmpty() || disk.named(account, parent, name) != null) {
                r.send(disk.fail(account == null ? "invalid token" : "invalid or duplicate name"));
                return;
            }
            Res folder = disk.add(account.puid, parent, name, false);
            Map<String, Object> out = disk.ok();
            out.put("data", folder);
            r.send(out);
        });
        server.route("/upload/uploadfile", disk::upload);
        disk.installUnitAndShare(server);
        server.route("/api/getDirs", disk::dirs);
        server.route("/api/yunPanLink", disk::yunPanLink);
        server.route("/api/delete", disk::delete);
        server.route("/api/move", disk::move);
        server.route("/api/search", disk::search);
        server.route("/api/getDownloadUrl", disk::downloadUrl);
        server.route("/download/file", disk::download);
        server.route("/apis/resource/specialChapters", disk::specialChapters);
        server.route("/download/chapter", disk::downloadChapter);
        server.route("/download/special", r -> { // ?id=: a special topic's whole package (the book downloader's)
            String content = disk.packages.get(String.valueOf(r.params.get("id")));
            if (content == null) {
                r.exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            r.exchange.sendResponseHeaders(200, bytes.length);
            r.exchange.getResponseBody().write(bytes);
        });
        server.route("/api/share/downloadUrl", disk::shareDownloadUrl);
        server.route("/api/share/create", disk::createShare);
        server.route("/api/share/savefrom", disk::saveFrom);
        server.route("/api/share/save", disk::saveShareToShare);
        server.route("/api/share/userslist", disk::shareUsers);
        server.route("/share/join", r -> { // the join page a share's QR code and link open
            Share share = r.account() == null ? null : disk.shareOf(r.params.getOrDefault("shareid", ""), true);
            if (share != null) {
                disk.join(share, r.account());
            }
            r.send(share == null ? disk.fail("no such share") : disk.ok());
        });
        server.route("/api/rename", r -> {
            AppServer.Account account = disk.user(r);
            String name = r.params.getOrDefault("name", "").trim();
            Res res = account == null ? null : disk.find(account, r.params.get("resid"));
            if (res == null || name.isEmpty() || disk.named(account, res.parentId, name) != null) {
                r.send(disk.fail("cannot rename"));
                return;
            }
            res.name = name;
            r.send(disk.ok());
        });
    }

    /**
     * api/yunPanLink (ApiUrls.yunPanLinkUrl: puid, resid, objectId, token): the play addresses of a cloud file a
     * class activity hands over, {"result":true,"data":{hd, sd}}, from the media the server holds for its object;
     * a file no disk holds, or one with no media, is refused with a msg.
     */
    private void yunPanLink(AppServer.Request r) throws IOException {
        r.params.put("_token", String.valueOf(r.params.get("token")));
        Res file = null;
        synchronized (files) {
            for (Res res : files) {
                file = res.isfile && res.resid.equals(r.params.get("resid")) && res.objectId.equals(r.params.get("objectId")) ? res : file;
            }
        }
        Map<String, String> media = file == null ? null : MediaRoutes.playInfo(server, file.objectId);
        if (user(r) == null || media == null) {
            r.send(fail(user(r) == null ? "invalid token" : file == null ? "no such file" : "no play address"));
            return;
        }
        Map<String, Object> out = ok();
        out.put("data", media);
        r.send(out);
    }

    /** api/getDirs: the user's folders under fldid (the move screen's list). */
    private void dirs(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        if (account == null) {
            r.send(fail("invalid token"));
            return;
        }
        String parent = r.params.getOrDefault("fldid", "");
        List<Res> list = new ArrayList<>();
        synchronized (files) {
            for (Res res : files) {
                if (res.puid.equals(account.puid) && res.parentId.equals(parent) && !res.isfile) {
                    list.add(res);
                }
            }
        }
        Map<String, Object> out = ok();
        out.put("curDir", parent.isEmpty() ? "0" : parent);
        out.put("data", list);
        out.put("shareInfo", shareOf(parent, false)); // the opened folder's share, as getDirAndFiles gives it
        r.send(out);
    }

    /** api/search (ApiUrls.getPersonalSearchUrl, with "token"): the user's items whose name holds the keyword. */
    private void search(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String token = r.params.get("token");
        String keyword = r.params.getOrDefault("keyword", "").trim().toLowerCase(java.util.Locale.ROOT);
        if (account == null || token == null || !account.uid.equals(tokens.get(token)) || keyword.isEmpty()) {
            r.send(fail(account == null ? "invalid token" : "no keyword"));
            return;
        }
        List<Res> list = new ArrayList<>();
        synchronized (files) {
            for (Res res : files) {
                if (res.puid.equals(account.puid) && res.name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                    list.add(res);
                }
            }
        }
        Map<String, Object> out = ok();
        out.put("data", list);
        r.send(out);
    }

    /** api/getDownloadUrl (puid, fleid = resid): the owner's file gets a download link that names no user. */
    private void downloadUrl(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        Res res = account == null ? null : find(account, r.params.get("fleid"));
        if (res == null || !res.isfile) {
            r.send(fail("no such file"));
            return;
        }
        String key = UUID.randomUUID().toString();
        downloads.put(key, res);
        Map<String, Object> out = ok();
        out.put("url", "https://clouddisk.example/download/file?key=" + key);
        r.send(out);
    }

    /**
     * api/share/downloadUrl (puid, sarepuid = the owner, objectid, fleid): a link to a file another user put in
     * a chat, note or topic; the owner must still hold a file of that object id.
     */
    private void shareDownloadUrl(AppServer.Request r) throws IOException {
        Res file = null;
        if (user(r) != null) {
            synchronized (files) {
                for (Res res : files) {
                    if (res.isfile && res.puid.equals(r.params.get("sarepuid")) && res.objectId.equals(r.params.get("objectid"))) {
                        file = res;
                    }
                }
            }
        }
        if (file == null) {
            r.send(fail("no such file"));
            return;
        }
        String key = UUID.randomUUID().toString();
        downloads.put(key, file);
        Map<String, Object> out = ok();
        out.put("url", "https://clouddisk.example/download/file?key=" + key);
        r.send(out);
    }

    /** Adds a chapter (with its package's bytes) to the special topic specialId. */
    public Chapter addChapter(String specialId, String name, String content) {
        Chapter chapter = new Chapter();
        chapter.id = nextId.getAndIncrement();
        chapter.name = name;
        chapter.specialId = specialId;
        chapter.content = content;
        chapter.packSize = content.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        chapter.downUrl = "http://resource.elnoren.example/download/chapter?id=" + chapter.id;
        chapters.add(chapter);
        return chapter;
    }

    /** apis/resource/specialChapters?specialId= (ChapterLoadTask): the topic's chapters; an unknown topic is refused. */
    private void specialChapters(AppServer.Request r) throws IOException {
        List<Chapter> list = new ArrayList<>();
        synchronized (chapters) {
            for (Chapter chapter : chapters) {
                if (chapter.specialId.equals(r.params.get("specialId"))) {
                    list.add(chapter);
                }
            }
        }
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("result", list.isEmpty() ? 0 : 1);
        if (list.isEmpty()) {
            out.put("errorMsg", "no such special topic");
        } else {
            out.put("data", Collections.singletonMap("list", list));
        }
        r.send(out);
    }

    /** download/chapter?id=: a chapter package's bytes (the download centre's engine fetches them). */
    private void downloadChapter(AppServer.Request r) throws IOException {
        Chapter found = null;
        synchronized (chapters) {
            for (Chapter chapter : chapters) {
                if (String.valueOf(chapter.id).equals(r.params.get("id"))) {
                    found = chapter;
                }
            }
        }
        if (found == null) {
            r.exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = found.content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        r.exchange.getResponseHeaders().set("Content-Type", "application/zip");
        r.exchange.sendResponseHeaders(200, bytes.length);
        r.exchange.getResponseBody().write(bytes);
    }

    /** download/file?key=: the bytes of the file a download link was made for. */
    private void download(AppServer.Request r) throws IOException {
        Res res = downloads.get(String.valueOf(r.params.get("key")));
        if (res == null || !files.contains(res)) {
            r.exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = res.content;
        r.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(r.exchange.getRequestMethod())) { // the downloader's trial: the length, no body
            r.exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            r.exchange.sendResponseHeaders(200, -1);
            return;
        }
        r.exchange.sendResponseHeaders(200, bytes.length);
        r.exchange.getResponseBody().write(bytes);
    }

    /**
     * api/share/create (ApiUrls.getCreateShareUrl, with "token"): shares the user's folders in resids; a folder
     * shared before keeps its share. The share carries an invite code and its join page.
     */
    private void createShare(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String token = r.params.get("token");
        Res folder = null;
        if (account != null && token != null && account.uid.equals(tokens.get(token))) {
            for (String id : r.params.getOrDefault("resids", "").split(",")) {
                Res res = id.isEmpty() ? null : find(account, id);
                if (res == null || res.isfile) {
                    folder = null;
                    break;
                }
                folder = folder == null ? res : folder; // the share takes the first folder's id
            }
        }
        if (folder == null) {
            r.send(fail("cannot share"));
            return;
        }
        Map<String, Object> out = ok();
        out.put("data", share(folder, r.params.getOrDefault("panType", "USER_PAN")));
        r.send(out);
    }

    /** The share of the folder (its owner's), made on first call; its invite lasts a week. */
    public Share share(Res folder, String type) {
        synchronized (shares) {
            for (Share each : shares) {
                if (folder.resid.equals(each.rw.get("resid"))) {
                    return each;
                }
            }
            Share share = new Share();
            share.shareid = "share" + nextId.getAndIncrement();
            share.owner = folder.puid;
            share.type = type;
            share.weburl = "https://pan.cloud-disk.example/share/" + share.shareid;
            share.rw.put("resid", folder.resid);
            share.rw.put("shareid", share.shareid);
            share.rw.put("inviteCode", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
            share.rw.put("joinpage", "https://pan.cloud-disk.example/share/join?shareid=" + share.shareid);
            share.rw.put("endTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            shares.add(share);
            return share;
        }
    }

    /** The share of the folder resid (or, byShareId, the share of that id), or null. */
    private Share shareOf(String id, boolean byShareId) {
        synchronized (shares) {
            for (Share each : shares) {
                if (id.equals(byShareId ? each.shareid : each.rw.get("resid"))) {
                    return each;
                }
            }
        }
        return null;
    }

    /** The account joins the share (as its join page does); the owner and members are there already. */
    public void join(Share share, AppServer.Account account) {
        synchronized (share.members) {
            if (!share.owner.equals(account.puid) && !share.members.contains(account)) {
                share.members.add(account);
            }
        }
    }

    /** api/share/userslist (puid, shareid, page, size): the share's owner and members, for its owner or a member. */
    private void shareUsers(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        Share share = account == null ? null : shareOf(r.params.getOrDefault("shareid", ""), true);
        if (share == null || (!share.owner.equals(account.puid) && !share.members.contains(account))) {
            r.send(fail("not a member of this share"));
            return;
        }
        List<AppServer.Account> people = new ArrayList<>();
        for (AppServer.Account each : server.accounts()) {
            if (each.puid.equals(share.owner)) {
                people.add(each);
            }
        }
        people.addAll(share.members);
        List<Map<String, Object>> data = new ArrayList<>();
        for (AppServer.Account each : people) {
            Map<String, Object> info = new java.util.LinkedHashMap<>();
            info.put("puid", each.puid);
            info.put("realname", each.name);
            info.put("nickname", each.nick);
            info.put("schoolname", each.schoolname);
            Map<String, Object> person = new java.util.LinkedHashMap<>();
            person.put("puid", each.puid);
            person.put("userInfo", info);
            data.add(person);
        }
        Map<String, Object> out = ok();
        out.put("data", data);
        r.send(out);
    }

    /**
     * api/share/savefrom (CloudDiskSaver: puid, fldid, sarepuid = the owner, objectid, fleid, fn): copies a file
     * another user put in a chat, note or topic into the user's folder fldid ("0" or "" is the top level) under
     * the name fn; the owner must still hold it and the folder must not hold that name yet.
     */
    private void saveFrom(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        String target = r.params.getOrDefault("fldid", "");
        target = "0".equals(target) ? "" : target;
        Res folder = account == null || target.isEmpty() ? null : find(account, target);
        String name = r.params.getOrDefault("fn", "").trim();
        Res source = null;
        synchronized (files) {
            for (Res res : files) {
                if (res.isfile && res.puid.equals(r.params.get("sarepuid")) && res.objectId.equals(r.params.get("objectid"))
                        && res.resid.equals(r.params.get("fleid"))) {
                    source = res;
                }
            }
        }
        if (account == null || source == null || name.isEmpty() || (!target.isEmpty() && (folder == null || folder.isfile))) {
            r.send(fail("no such file or folder"));
            return;
        }
        if (named(account, target, name) != null) {
            r.send(fail("the folder holds that name already"));
            return;
        }
        Res copy = add(account.puid, target, name, true);
        copy.size = source.size;
        copy.content = source.content;
        copy.objectId = source.objectId; // the same stored object
        Map<String, Object> out = ok();
        out.put("msg", "saved");
        out.put("data", copy);
        r.send(out);
    }

    /** api/delete: removes the user's resids and all they hold; another's item refuses the whole call. */
    private void delete(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        List<Res> gone = new ArrayList<>();
        for (String id : r.params.getOrDefault("resids", "").split(",")) {
            Res res = account == null ? null : find(account, id);
            if (res == null) {
                r.send(fail("cannot delete"));
                return;
            }
            gone.add(res);
        }
        synchronized (files) {
            for (int i = 0; i < gone.size(); i++) { // gone grows with what each folder holds
                for (Res res : files) {
                    if (res.parentId.equals(gone.get(i).resid) && !gone.contains(res)) {
                        gone.add(res);
                    }
                }
            }
            files.removeAll(gone);
        }
        r.send(ok());
    }

    /**
     * api/move: puts the user's resids into the folder fldid ("0" is the top level); a folder can't go into
     * itself or below. Items whose name the target holds already stay and come back in data.
     */
    private void move(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        String target = r.params.getOrDefault("fldid", "");
        target = "0".equals(target) ? "" : target;
        Res folder = account == null || target.isEmpty() ? null : find(account, target);
        if (account == null || (!target.isEmpty() && (folder == null || folder.isfile))) {
            r.send(fail("cannot move"));
            return;
        }
        List<Res> moving = new ArrayList<>();
        for (String id : r.params.getOrDefault("resids", "").split(",")) {
            Res res = find(account, id);
            for (Res up = folder; res != null && up != null; up = up.parentId.isEmpty() ? null : find(account, up.parentId)) {
                if (up == res) {
                    res = null; // the target lies in the moved folder
                }
            }
            if (res == null) {
                r.send(fail("cannot move"));
                return;
            }
            moving.add(res);
        }
        List<Res> clashes = new ArrayList<>();
        for (Res res : moving) {
            if (named(account, target, res.name) != null) {
                clashes.add(res);
            } else {
                res.parentId = target;
                if (folder != null) {
                    folder.isempty = false;
                }
            }
        }
        Map<String, Object> out = ok();
        out.put("data", clashes);
        r.send(out);
    }

    /** upload/uploadfile: a multipart form (file, puid, _token); the file goes to the top level. */
    private void upload(AppServer.Request r) throws IOException {
        Map<String, String> fields = new java.util.HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String[] part : r.parts()) {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part[0]);
            if (name.find()) {
                byte[] value = part[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                if (name.group(3) != null) {
                    fileName = new String(name.group(3).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
                    file = value;
                } else {
                    fields.put(name.group(1), new String(value, java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        AppServer.Account account = r.account();
        String token = fields.get("_token");
        if (account == null || token == null || !account.uid.equals(tokens.get(token)) || fileName == null
                || !account.puid.equals(fields.get("puid"))) {
            r.send(fail("upload refused"));
            return;
        }
        Res res = add(account.puid, "", fileName, true);
        res.size = String.valueOf(file.length);
        res.content = file;
        Map<String, Object> out = ok();
        out.put("data", res);
        // A web page's video upload (JsMediaSelector) and the chat's (VideoUploadManager2) read the ids at the top.
        out.put("objectId", res.objectId);
        out.put("resid", res.resid);
        out.put("puid", account.puid);
        r.send(out);
    }

    /** Adds a file or folder of the user puid under parent (the top level is ""). */
    public Res add(String puid, String parent, String name, boolean isfile) {
        Res res = new Res();
        res.resid = String.valueOf(nextId.getAndIncrement());
        res.objectId = "obj" + res.resid;
        res.name = name;
        res.puid = puid;
        res.isfile = isfile;
        res.isempty = !isfile;
        res.size = "0";
        res.suffix = isfile && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        res.parentId = parent == null ? "" : parent;
        synchronized (files) {
            for (Res folder : files) {
                folder.isempty &= !folder.resid.equals(res.parentId); // its folder now holds something
            }
            files.add(res);
        }
        return res;
    }

    /** The account whose session cookie and _token the request carries, or null. */
    AppServer.Account user(AppServer.Request r) {
        AppServer.Account account = r.account();
        String token = r.params.get("_token");
        return account != null && token != null && account.uid.equals(tokens.get(token)) ? account : null;
    }

    private Res find(AppServer.Account account, String resid) {
        synchronized (files) {
            for (Res res : files) {
                if (res.puid.equals(account.puid) && res.resid.equals(resid)) {
                    return res;
                }
            }
        }
        return null;
    }

    private Res named(AppServer.Account account, String parent, String name) {
        synchronized (files) {
            for (Res res : files) {
                if (res.puid.equals(account.puid) && res.parentId.equals(parent) && res.name.equals(name)) {
                    return res;
                }
            }
        }
        return null;
    }

    private Map<String, Object> ok() {
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("result", true);
        return out;
    }

    private Map<String, Object> fail(String msg) {
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("result", false);
        out.put("msg", msg);
        return out;
    }

    // ---- the unit disk (api/sarepan) and a shared folder's content ----

    /** The server's own add call: a file or folder on the unit disk of fid (parent "0": its top), made by puid. */
    public Res addUnit(String fid, String puid, String parent, String name, boolean isfile) {
        Res res = add(puid, parent, name, isfile);
        res.unit = fid;
        return res;
    }

    /** The unit disk item of the account's unit, or null. */
    private Res unitItem(AppServer.Account account, String resid) {
        synchronized (files) {
            for (Res res : files) {
                if (account.fid.equals(res.unit) && res.resid.equals(resid)) {
                    return res;
                }
            }
        }
        return null;
    }

    /** The unit disk's items under parent, folders first, then by name; with a name, that one only. */
    private List<Res> unitList(AppServer.Account account, String parent, String name) {
        List<Res> list = new ArrayList<>();
        synchronized (files) {
            for (Res res : files) {
                if (account.fid.equals(res.unit) && res.parentId.equals(parent) && (name == null || res.name.equals(name))) {
                    list.add(res);
                }
            }
        }
        list.sort((a, b) -> a.isfile != b.isfile ? (a.isfile ? 1 : -1) : a.name.compareTo(b.name));
        return list;
    }

    /** One page (page from 1, size) of a list. */
    private static <T> List<T> page(List<T> list, java.util.Map<String, String> params, String sizeName) {
        int size = Math.max(1, intOf(params.get(sizeName), 20));
        int from = Math.min(list.size(), (Math.max(1, intOf(params.get("page"), 1)) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int intOf(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private void installUnitAndShare(AppServer server) {
        // CloudFragment.loadUnitFiles (CloudListResponse): the unit disk's items under fldid ("0": its top), one page.
        server.route("/api/sarepan/list", r -> {
            AppServer.Account account = user(r);
            if (account == null) {
                r.send(fail("invalid token"));
                return;
            }
            String parent = r.params.getOrDefault("fldid", "0");
            if (!"0".equals(parent) && unitItem(account, parent) == null) {
                r.send(fail("no such folder"));
                return;
            }
            Map<String, Object> out = ok();
            out.put("curDir", parent);
            out.put("data", page(unitList(account, parent, null), r.params, "size"));
            r.send(out);
        });
        // CloudEditActivity: a new folder on the unit disk (answered as "data"); a name its parent holds is refused.
        server.route("/api/sarepan/newfld", r -> {
            AppServer.Account account = user(r);
            String name = r.params.getOrDefault("name", "").trim();
            String parent = r.params.getOrDefault("fldid", "0");
            String refused = account == null ? "invalid token" : name.isEmpty() ? "a folder needs a name"
                    : !"0".equals(parent) && unitItem(account, parent) == null ? "no such folder"
                    : !unitList(account, parent, name).isEmpty() ? "a folder of that name exists here" : null;
            if (refused != null) {
                r.send(fail(refused));
                return;
            }
            Map<String, Object> out = ok();
            out.put("data", addUnit(account.fid, account.puid, parent, name, false));
            r.send(out);
        });
        // CloudEditActivity: a unit disk item renamed; a name its folder holds already is refused.
        server.route("/api/sarepan/rename", r -> {
            AppServer.Account account = user(r);
            String name = r.params.getOrDefault("name", "").trim();
            Res res = account == null ? null : unitItem(account, r.params.get("resid"));
            if (res == null || name.isEmpty() || !unitList(account, res.parentId, name).isEmpty()) {
                r.send(fail(res == null ? "no such file" : name.isEmpty() ? "a name is needed" : "that name exists here"));
                return;
            }
            res.name = name;
            Map<String, Object> out = ok();
            out.put("msg", "renamed");
            r.send(out);
        });
        // CloudFolderFragment's chooser on the unit disk: the folders under fldid.
        server.route("/api/sarepan/dirlist", r -> {
            AppServer.Account account = user(r);
            if (account == null) {
                r.send(fail("invalid token"));
                return;
            }
            String parent = r.params.getOrDefault("fldid", "0");
            List<Res> folders = new ArrayList<>();
            for (Res res : unitList(account, parent, null)) {
                if (!res.isfile) {
                    folders.add(res);
                }
            }
            Map<String, Object> out = ok();
            out.put("curDir", parent);
            out.put("data", page(folders, r.params, "size"));
            r.send(out);
        });
        // Unit disk items (resids, comma-joined) moved into the folder fldid ("0": the top); not into themselves.
        server.route("/api/sarepan/move", r -> {
            AppServer.Account account = user(r);
            String target = r.params.getOrDefault("fldid", "0");
            List<Res> moving = new ArrayList<>();
            for (String id : String.valueOf(r.params.get("resids")).split(",")) {
                Res res = account == null ? null : unitItem(account, id.trim());
                if (res != null) {
                    moving.add(res);
                }
            }
            boolean into = "0".equals(target) || account != null && unitItem(account, target) != null && !unitItem(account, target).isfile;
            if (moving.isEmpty() || !into || moving.stream().anyMatch(res -> res.resid.equals(target))) {
                r.send(fail(account == null ? "invalid token" : "cannot move there"));
                return;
            }
            for (Res res : moving) {
                res.parentId = target;
            }
            r.send(ok());
        });
        // Unit disk items (resids) deleted with what their folders hold.
        server.route("/api/sarepan/delete", r -> {
            AppServer.Account account = user(r);
            java.util.Set<String> gone = new java.util.HashSet<>();
            for (String id : String.valueOf(r.params.get("resids")).split(",")) {
                if (account != null && unitItem(account, id.trim()) != null) {
                    gone.add(id.trim());
                }
            }
            if (gone.isEmpty()) {
                r.send(fail(account == null ? "invalid token" : "no such file"));
                return;
            }
            synchronized (files) {
                for (boolean more = true; more; ) { // and, folder by folder, what they hold
                    more = false;
                    for (Res res : files) {
                        if (account.fid.equals(res.unit) && gone.contains(res.parentId) && gone.add(res.resid)) {
                            more = true;
                        }
                    }
                }
                files.removeIf(res -> account.fid.equals(res.unit) && gone.contains(res.resid));
            }
            Map<String, Object> out = ok();
            out.put("msg", "deleted");
            r.send(out);
        });
        // "From the personal disk": the account's own files (resids) copied into the unit disk folder fldid; a file
        // whose name the folder holds already is not copied and is listed in "data" as failed.
        server.route("/api/sarepan/save", r -> {
            Map<String, String> parts = GroupRoutes.multipart(r);
            if (parts.containsKey("target")) {
                r.params.putAll(parts);
                saveShareToOwn(r);
                return;
            }
            AppServer.Account account = user(r);
            String target = r.params.getOrDefault("fldid", "0");
            if (account == null || !"0".equals(target) && unitItem(account, target) == null) {
                r.send(fail(account == null ? "invalid token" : "no such folder"));
                return;
            }
            List<Map<String, Object>> failed = new ArrayList<>();
            for (String id : String.valueOf(r.params.get("resids")).split(",")) {
                Res own = find(account, id.trim());
                if (own == null || own.unit != null || !own.isfile || !unitList(account, target, own.name).isEmpty()) {
                    Map<String, Object> one = new java.util.LinkedHashMap<>();
                    one.put("resid", id.trim());
                    one.put("name", own == null ? "" : own.name);
                    failed.add(one);
                    continue;
                }
                Res copy = addUnit(account.fid, account.puid, target, own.name, true);
                copy.size = own.size;
                copy.content = own.content;
            }
            Map<String, Object> out = ok();
            out.put("msg", failed.isEmpty() ? "saved" : "some files were not saved");
            out.put("data", failed);
            r.send(out);
        });
        // CloudFragment's search on the unit disk (ApiUrls.getUnitSearchUrl: puid, keyword, pageSize, token,
        // currentPage): the items of the account's unit disk, in any folder, whose name holds the keyword; one page.
        server.route("/api/unitSearch", r -> {
            r.params.putIfAbsent("_token", String.valueOf(r.params.get("token")));
            AppServer.Account account = user(r);
            String keyword = r.params.getOrDefault("keyword", "").trim().toLowerCase(java.util.Locale.ROOT);
            if (account == null || keyword.isEmpty()) {
                r.send(fail(account == null ? "invalid token" : "no keyword"));
                return;
            }
            List<Res> found = new ArrayList<>();
            synchronized (files) {
                for (Res res : files) {
                    if (account.fid.equals(res.unit) && res.name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                        found.add(res);
                    }
                }
            }
            r.params.put("page", String.valueOf(r.params.get("currentPage")));
            Map<String, Object> out = ok();
            out.put("data", page(found, r.params, "pageSize"));
            r.send(out);
        });
        // CloudFragment's share folder (as getDirAndFiles): a shared folder's items (resid or fldid: the shared folder
        // or a folder in it), for the share's owner and those who joined it. Asked two ways: ApiUrls' (shareId,
        // resid, pageSize, token) and CloudDiskApi's (shareid, fldid, size, _token).
        server.route("/api/share/content", r -> {
            r.params.putIfAbsent("_token", String.valueOf(r.params.get("token")));
            r.params.putIfAbsent("resid", String.valueOf(r.params.get("fldid")));
            r.params.putIfAbsent("pageSize", String.valueOf(r.params.get("size")));
            AppServer.Account account = user(r);
            Share share = shareOf(String.valueOf(r.params.getOrDefault("shareId", r.params.get("shareid"))), true);
            boolean member = account != null && share != null
                    && (share.owner.equals(account.puid) || share.members.contains(account));
            String resid = String.valueOf(r.params.get("resid"));
            if (!member || !inShare(share, resid)) {
                r.send(fail(account == null ? "invalid token" : "not a member of this share"));
                return;
            }
            List<Res> list = new ArrayList<>();
            synchronized (files) {
                for (Res res : files) {
                    if (res.puid.equals(share.owner) && res.parentId.equals(resid)) {
                        list.add(res);
                    }
                }
            }
            Map<String, Object> out = ok();
            out.put("curDir", resid);
            out.put("data", page(list, r.params, "pageSize"));
            r.send(out);
        });
    }

    /** Whether the item resid is the share's folder or lies in it. */
    private boolean inShare(Share share, String resid) {
        synchronized (files) {
            for (String at = resid; at != null; ) {
                if (at.equals(share.rw.get("resid"))) {
                    return true;
                }
                String next = null;
                for (Res res : files) {
                    next = res.resid.equals(at) ? res.parentId : next;
                }
                at = next;
            }
        }
        return false;
    }

    /**
     * CloudFragment's "save all" on a shared folder opened from its card (copyToFolder, multipart: puid, shareid,
     * resids, target, _token): a member's copy of the share's items, with all their folders hold, into the member's
     * own folder target ("0": the top). A name the target holds already is refused, as savefrom does.
     */
    private void saveShareToOwn(AppServer.Request r) throws IOException {
        AppServer.Account account = user(r);
        Share share = shareOf(String.valueOf(r.params.get("shareid")), true);
        String target = r.params.getOrDefault("target", "");
        target = "0".equals(target) ? "" : target;
        Res folder = account == null || target.isEmpty() ? null : find(account, target);
        boolean member = account != null && share != null && (share.owner.equals(account.puid) || share.members.contains(account));
        List<Res> sources = new ArrayList<>();
        for (String id : r.params.getOrDefault("resids", "").split(",")) {
            Res res = null;
            synchronized (files) {
                for (Res each : files) {
                    res = member && each.resid.equals(id.trim()) && each.puid.equals(share.owner) && each.unit == null ? each : res;
                }
            }
            if (res != null && inShare(share, res.resid)) {
                sources.add(res);
            }
        }
        if (!member || sources.isEmpty() || (!target.isEmpty() && (folder == null || folder.isfile))) {
            r.send(fail(account == null ? "invalid token" : "no such share or folder"));
            return;
        }
        for (Res res : sources) {
            if (named(account, target, res.name) != null) {
                r.send(fail("the folder holds that name already"));
                return;
            }
        }
        for (Res res : sources) {
            copyTree(res, account.puid, target);
        }
        Map<String, Object> out = ok();
        out.put("msg", "saved");
        r.send(out);
    }

    /**
     * api/share/save (CloudFragment.saveSharedFile, multipart: puid, fromshareid, shareid, fldid, resids, _token): a
     * member's copy of items of the share fromshareid into the folder fldid of the share shareid (its owner's), the
     * member belonging to both. A name the folder holds already is refused.
     */
    private void saveShareToShare(AppServer.Request r) throws IOException {
        r.params.putAll(GroupRoutes.multipart(r));
        AppServer.Account account = user(r);
        Share from = shareOf(String.valueOf(r.params.get("fromshareid")), true);
        Share into = shareOf(String.valueOf(r.params.get("shareid")), true);
        String target = String.valueOf(r.params.get("fldid"));
        List<Res> sources = new ArrayList<>();
        boolean member = account != null && from != null && into != null && inShare(into, target)
                && (from.owner.equals(account.puid) || from.members.contains(account))
                && (into.owner.equals(account.puid) || into.members.contains(account));
        for (String id : member ? r.params.getOrDefault("resids", "").split(",") : new String[0]) {
            Res res = null;
            synchronized (files) {
                for (Res each : files) {
                    res = each.resid.equals(id.trim()) && each.puid.equals(from.owner) && each.unit == null ? each : res;
                }
            }
            if (res != null && !res.resid.equals(from.rw.get("resid")) && inShare(from, res.resid)) {
                sources.add(res);
            }
        }
        if (sources.isEmpty()) {
            r.send(fail(account == null ? "invalid token" : "no such share or folder"));
            return;
        }
        for (Res res : sources) {
            for (Res each : new ArrayList<>(files)) {
                if (each.puid.equals(into.owner) && each.parentId.equals(target) && each.name.equals(res.name)) {
                    r.send(fail("the folder holds that name already"));
                    return;
                }
            }
        }
        for (Res res : sources) {
            copyTree(res, into.owner, target);
        }
        Map<String, Object> out = ok();
        out.put("msg", "saved");
        r.send(out);
    }

    /** Copies the item (a folder with all it holds) to the user puid, under parent. */
    private void copyTree(Res source, String puid, String parent) {
        Res copy = add(puid, parent, source.name, source.isfile);
        copy.size = source.size;
        copy.content = source.content;
        copy.isempty = source.isempty;
        if (source.isfile) {
            copy.objectId = source.objectId; // the same stored object
        }
        List<Res> inner = new ArrayList<>();
        synchronized (files) {
            for (Res res : files) {
                if (res.unit == null && res.puid.equals(source.puid) && res.parentId.equals(source.resid)) {
                    inner.add(res);
                }
            }
        }
        for (Res res : inner) {
            copyTree(res, puid, copy.resid);
        }
    }
}
