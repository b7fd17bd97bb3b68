/*
 * Holds one entry of a board list as plain state: its ID, name and image, child and post counters,
 * a last-post time, and two flags that shape how the list is shown. Each getter returns its field
 * and each setter overwrites it, with no checks or derived values, so a field never set keeps the
 * Java default of 0, false or null.
 */
package com.brasanix.forum.android.model;

public class BoardItemModel extends BaseModel {

    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 7110522807055023036L;

    /**
     * A count kept apart from PostsTotalNum; nothing in this class keeps the two consistent with
     * each other.
     */
    private int               topicTotalNum;

    /** 版块ID */
    private long              boardId;

    /** 子版块个数 */
    private int                 boardChild;

    /**
     * Stored as a plain String; no format is checked here.
     */
    private String              boardImg;

    /** 版块名称 */
    private String              boardName;

    private int                 boardCotent;

    /** 版块类型 */
    private int                 categoryType;

    /** 今日发表数量 */
    private int                 tdPostsNum;

    /** 帖子总计数 */
    private int                 PostsTotalNum;

    /** 最后发帖时间 */
    private long                lastPostsDate;

    /** 是否为分区 */
    private boolean             isCategory;

    /** 是否为列表的最后一条记录 */
    private boolean             isLastModel;

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public int getBoardChild() {
        return boardChild;
    }

    public void setBoardChild(int boardChild) {
        this.boardChild = boardChild;
    }

    public String getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(String boardImg) {
        this.boardImg = boardImg;
    }

    public int getTdPostsNum() {
        return tdPostsNum;
    }

    public void setTdPostsNum(int tdPostsNum) {
        this.tdPostsNum = tdPostsNum;
    }

    public long getLastPostsDate() {
        return lastPostsDate;
    }

    public void setLastPostsDate(long lastPostsDate) {
        this.lastPostsDate = lastPostsDate;
    }

    public boolean isCategory() {
        return isCategory;
    }

    /**
     * The setter drops the "is" prefix so that isCategory() and setCategory() form one JavaBean
     * boolean property.
     */
    public void setCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public boolean isLastModel() {
        return isLastModel;
    }

    /**
     * Same naming as setCategory; whoever builds the list must set this on exactly the entry it
     * treats as last, since nothing here does it.
     */
    public void setLastModel(boolean isLastModel) {
        this.isLastModel = isLastModel;
    }

    public int getTopicTotalNum() {
        return topicTotalNum;
    }

    public void setTopicTotalNum(int topicTotalNum) {
        this.topicTotalNum = topicTotalNum;
    }

    public int getBoardCotent() {
        return boardCotent;
    }

    public void setBoardCotent(int boardCotent) {
        this.boardCotent = boardCotent;
    }

    public int getPostsTotalNum() {
        return PostsTotalNum;
    }

    /**
     * The field starts upper-case and the parameter lower-case, so this plain assignment reaches
     * the field; giving both the same name would make it assign the parameter to itself.
     */
    public void setPostsTotalNum(int postsTotalNum) {
        PostsTotalNum = postsTotalNum;
    }

}
