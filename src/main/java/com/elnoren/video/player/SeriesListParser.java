/*
 * Turns a series query response into SSVideoPlayListBean entries appended to the caller's list and
 * returns the total count in a SeriesQueryResult. The text goes through HttpUtil.getContent first,
 * and null text yields a count of 0 with no entries. Each object in the JSON result array becomes
 * one bean with default playback fields and its string fields copied over. The series field
 * becomes the video name, which AudioPlayerService and PlayListAdapter parse as the episode
 * number.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.SeriesQueryResult;
import com.elnoren.video.util.HttpUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesListParser extends BasePlaylistLoader {

    @Override
    protected String getEpisodeName(int episode) {
        // Returns null for every episode.
        return null;
    }

    @Override
    protected SeriesQueryResult parseResponse(String response,
                                              List<SSVideoPlayListBean> playList) {
        SeriesQueryResult result = new SeriesQueryResult();
        result.setResultCount(0);
        String jsonString = HttpUtil.getContent(response);

        if (jsonString == null) {
            return result;
        }

        try {
            JSONObject jSonObj = new JSONObject(jsonString);
            // The count is set before the array is read, so it survives a failure later in the
            // loop.
            result.setResultCount(jSonObj.getInt("resultcount"));
            // getJSONArray throws when "result" is missing or isn't an array, and the catch then
            // returns with no entries added.
            JSONArray retArray = jSonObj.getJSONArray("result");

            if (retArray != null) {
                for (int i = 0; i < retArray.length(); i++) {
                    // optJSONObject gives null for entries that aren't objects, and those entries
                    // are skipped.
                    JSONObject currObj = retArray.optJSONObject(i);
                    if (currObj != null) {
                        SSVideoPlayListBean video = new SSVideoPlayListBean();
                        video.setnCurrentPlay(1);// 默认播放第一个
                        video.setnCurrentPlayTime(0);
                        video.setnVideoType(1);
                        // m3u8
                        video.setStrM3u8Url(currObj.getString("m3u8"));
                        // playtimes
                        video.setStrPlayTimes(currObj.getString("playtimes"));
                        // coverurl
                        video.setStrRemoteCoverUrl(currObj.getString("coverurl"));
                        // score
                        video.setStrScore(currObj.getString("score"));
                        // scorecount
                        video.setStrScoreCount(currObj.getString("scorecount"));
                        // seriesid
                        video.setStrSeriesId(currObj.getString("seriesid"));
                        // owner
                        video.setStrSpeaker(currObj.getString("owner"));
                        // cateid
                        video.setStrCateId(currObj.getString("cateid"));
                        // id
                        video.setStrVideoId(currObj.getString("id"));
                        video.setStrVideoName(currObj.getString("series"));// 常用的是第几集
                        // title
                        video.setStrVideoFileName(currObj.getString("title"));
                        // url1
                        video.setStrVideoRemoteUrl(currObj.getString("url1"));

                        // Added only after every field was read, so an object with a missing field
                        // adds nothing. The catch then ends the loop and keeps the entries added
                        // before it.
                        playList.add(video);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
