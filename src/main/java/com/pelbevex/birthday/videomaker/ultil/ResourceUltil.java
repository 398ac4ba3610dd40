package com.pelbevex.birthday.videomaker.ultil;

import com.pelbevex.birthday.videomaker.R;
import com.pelbevex.birthday.videomaker.edit.modern.PatternModern;
import com.pelbevex.mylibs.ConfigLibs;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own resources: the frames on the content server, and the editor's patterns and
 * stickers.
 */
public class ResourceUltil {
    public static String json_frames = ConfigLibs.SERVER + "frames.json";
    public static String video_frame = ConfigLibs.SERVER + "frames/";
    public static String thumbnail_frame = ConfigLibs.SERVER + "frames/thumbs/";

    /**
     * The pattern groups; their tiles are raw resources.
     */
    public static List<PatternModern> listPattern() {
        List<PatternModern> list = new ArrayList<>();
        list.add(new PatternModern("dots", R.drawable.pattern_dots, new int[]{R.raw.dots1, R.raw.dots2, R.raw.dots3}));
        list.add(new PatternModern("bars", R.drawable.pattern_bars, new int[]{R.raw.bars1, R.raw.bars2, R.raw.bars3}));
        return list;
    }

    /**
     * The sticker groups. Sticker i of a group is the asset ecoticon/name(i+1); the drawables are
     * the same pictures, shown in the grid.
     */
    public static List<PatternModern> lisSticker() {
        List<PatternModern> list = new ArrayList<>();
        list.add(new PatternModern("ball", R.drawable.ball1, new int[]{R.drawable.ball1, R.drawable.ball2, R.drawable.ball3}));
        list.add(new PatternModern("star", R.drawable.star1, new int[]{R.drawable.star1, R.drawable.star2, R.drawable.star3}));
        return list;
    }
}
