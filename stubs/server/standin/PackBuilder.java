/*
 * Stand-in (not the maker's data pack): builds the benchmark's data pack from the small
 * description beside it (stubs/server/pack.json) and the short video (stubs/server/video.mp4):
 *   images/<n>_<group>/<name>     one solid image per test image, one folder per group, in group
 *                                 order (the last group takes the wrong answers)
 *   images.json                   the test images in frame order, each with its group
 *   labels_inceptionv3.json       the 1001 classes of the classification model; the class that
 *                                 an image's colour gives is named by that image's label
 *   labels_mobilenetssd.json      the 90 classes of the detection model
 *   video_mobilenetssd.json       per video frame, the object that should be found, with its box
 *   inceptionv3.pretreated        the test images as 299 x 299 RGB frames
 *   mobilenetssd.pretreated       the video frames as 300 x 300 RGB frames: a box moving over a
 *                                 background, drawn faint (too faint to find) in the "faint" frames
 *   *.tflite                      the stand-in models (stubs/java/org/tensorflow/lite/StandInEngine)
 *   video.mp4
 * It zips them (aitutupack.zip) and lists them with their sizes and SHA-1 (verify.json).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class PackBuilder {

    public static final int CLASSIFICATION_SIZE = 299;
    public static final int CLASSIFICATION_CLASSES = 1001;
    public static final int DETECTION_CLASSES = 90;

    private static final File SOURCE = new File("stubs/server");
    private static final Gson GSON = new Gson();

    private final JsonObject description;
    private final JsonObject video;
    /** The pack's files, by their path in the pack. */
    private final Map<String, byte[]> files = new java.util.LinkedHashMap<>();

    public PackBuilder() throws IOException {
        description = GSON.fromJson(read("pack.json"), JsonObject.class);
        video = description.getAsJsonObject("video");
        build();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(SOURCE, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The colour's bin out of 512, as the stand-in models see it. */
    static int colourIndex(int rgb) {
        return ((rgb >> 21 & 7) << 6) | ((rgb >> 13 & 7) << 3) | (rgb >> 5 & 7);
    }

    private static int colour(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    public List<String> groups() {
        List<String> groups = new ArrayList<>();
        description.getAsJsonArray("groups").forEach(g -> groups.add(g.getAsString()));
        return groups;
    }

    public int videoFrames() {
        return video.get("frames").getAsInt();
    }

    public int videoSize() {
        return video.get("size").getAsInt();
    }

    public long videoDurationMs() {
        return video.get("durationMs").getAsLong();
    }

    /** The box of frame i: left, top, right, bottom in pixels. */
    private int[] box(int i) {
        JsonArray from = video.getAsJsonArray("from"), to = video.getAsJsonArray("to");
        int steps = Math.max(1, videoFrames() - 1);
        int x = from.get(0).getAsInt() + (to.get(0).getAsInt() - from.get(0).getAsInt()) * i / steps;
        int y = from.get(1).getAsInt() + (to.get(1).getAsInt() - from.get(1).getAsInt()) * i / steps;
        return new int[]{x, y, x + video.get("width").getAsInt(), y + video.get("height").getAsInt()};
    }

    private boolean faint(int i) {
        for (int j = 0; j < video.getAsJsonArray("faint").size(); j++) {
            if (video.getAsJsonArray("faint").get(j).getAsInt() == i) return true;
        }
        return false;
    }

    /** Video frame i as RGB pixels, row by row. */
    public int[] videoFrame(int i) {
        int size = videoSize(), background = colour(video.get("background").getAsString());
        int object = faint(i) ? background + 0x080808 : colour(video.get("color").getAsString());
        int[] box = box(i), pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = x >= box[0] && x < box[2] && y >= box[1] && y < box[3] ? object : background;
            }
        }
        return pixels;
    }

    private static void putRgb(ByteArrayOutputStream out, int rgb) {
        out.write(rgb >> 16 & 0xFF);
        out.write(rgb >> 8 & 0xFF);
        out.write(rgb & 0xFF);
    }

    private static byte[] png(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void build() throws IOException {
        List<String> groups = groups();
        JsonArray images = description.getAsJsonArray("images");
        JsonObject[] labels = new JsonObject[CLASSIFICATION_CLASSES];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(i, "class " + i, groups.size() - 1);
        }
        JsonArray answers = new JsonArray();
        ByteArrayOutputStream pretreated = new ByteArrayOutputStream();
        Map<Integer, String> bins = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            String name = image.get("name").getAsString();
            int group = image.get("group").getAsInt(), rgb = colour(image.get("color").getAsString());
            int bin = colourIndex(rgb);
            if (bins.put(bin, name) != null) throw new IllegalStateException(name + " shares its colour bin");
            int labelGroup = image.has("labelGroup") ? image.get("labelGroup").getAsInt() : group;
            labels[bin % CLASSIFICATION_CLASSES] = label(bin, image.get("label").getAsString(), labelGroup);
            answers.add(label(i, name, group));
            files.put("images/" + group + "_" + groups.get(group) + "/" + name, png(rgb, 64));
            for (int p = 0; p < CLASSIFICATION_SIZE * CLASSIFICATION_SIZE; p++) {
                putRgb(pretreated, rgb);
            }
        }
        files.put("images.json", GSON.toJson(answers).getBytes(StandardCharsets.UTF_8));
        files.put("labels_inceptionv3.json", GSON.toJson(labels).getBytes(StandardCharsets.UTF_8));
        files.put("inceptionv3.pretreated", pretreated.toByteArray());

        JsonObject[] objects = new JsonObject[DETECTION_CLASSES];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = label(i, "object " + i, 0);
        }
        int objectClass = colourIndex(colour(video.get("color").getAsString())) % DETECTION_CLASSES;
        objects[objectClass] = label(objectClass, video.get("label").getAsString(), 0);
        files.put("labels_mobilenetssd.json", GSON.toJson(objects).getBytes(StandardCharsets.UTF_8));

        JsonArray expected = new JsonArray();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        int size = videoSize();
        for (int i = 0; i < videoFrames(); i++) {
            for (int rgb : videoFrame(i)) {
                putRgb(frames, rgb);
            }
            int[] box = box(i);
            JsonObject rect = new JsonObject();
            rect.addProperty("left", (float) box[0] / size);
            rect.addProperty("top", (float) box[1] / size);
            rect.addProperty("right", (float) box[2] / size);
            rect.addProperty("bottom", (float) box[3] / size);
            JsonObject object = new JsonObject();
            object.addProperty("frameIndex", i);
            object.addProperty("labelIndex", objectClass);
            object.addProperty("labelName", video.get("label").getAsString());
            object.addProperty("confidence", 1f);
            object.add("confidenceRect", rect);
            JsonObject frame = new JsonObject();
            frame.addProperty("frameIndex", i);
            frame.addProperty("frameName", "");
            JsonArray frameObjects = new JsonArray();
            frameObjects.add(object);
            frame.add("objects", frameObjects);
            expected.add(frame);
        }
        files.put("video_mobilenetssd.json", GSON.toJson(expected).getBytes(StandardCharsets.UTF_8));
        files.put("mobilenetssd.pretreated", frames.toByteArray());
        files.put("video.mp4", Files.readAllBytes(new File(SOURCE, "video.mp4").toPath()));

        files.put("inceptionv3.tflite", ("classifier " + CLASSIFICATION_CLASSES + "\n").getBytes(StandardCharsets.US_ASCII));
        files.put("mobilenetssd.tflite", ("detector " + DETECTION_CLASSES + "\n").getBytes(StandardCharsets.US_ASCII));
        files.put("mobilenetssd_post.tflite", "detector-post\n".getBytes(StandardCharsets.US_ASCII));
    }

    private static JsonObject label(int index, String name, int groupId) {
        JsonObject label = new JsonObject();
        label.addProperty("index", index);
        label.addProperty("name", name);
        label.addProperty("groupId", groupId);
        return label;
    }

    /** The pack's files by their path in it. */
    public Map<String, byte[]> files() {
        return files;
    }

    public byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // every group has its folder, the one for wrong answers too, which starts empty
            List<String> groups = groups();
            for (int i = 0; i < groups.size(); i++) {
                zip.putNextEntry(new ZipEntry("images/" + i + "_" + groups.get(i) + "/"));
                zip.closeEntry();
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public String verifyList() throws Exception {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(file.getValue())) {
                sha1.append(String.format("%02x", b));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("path", file.getKey());
            entry.addProperty("size", file.getValue().length);
            entry.addProperty("sha1", sha1.toString());
            list.add(entry);
        }
        return GSON.toJson(list);
    }

    /** Writes the pack's files into a folder, as an installed pack. */
    public void writeTo(File dir) throws IOException {
        List<String> groups = groups();
        for (int i = 0; i < groups.size(); i++) {
            new File(dir, "images/" + i + "_" + groups.get(i)).mkdirs();
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            File target = new File(dir, file.getKey());
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(file.getValue());
            }
        }
    }
}
