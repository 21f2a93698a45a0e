package com.pelneno.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条站内信；type 为 3 时是带答案选项的问题消息
 */
public class Messages implements Serializable {

    private String addTime;
    private int canRead;
    private int type;
    private long sendUserId;
    private long recevUserId;
    private int problemId;
    private String problem;
    private List<String> answer;
    private int recevStatus;
    private String source;
    private String sendNickName;
    private String sendIcon;
    private String content;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getCanRead() {
        return canRead;
    }

    public void setCanRead(int canRead) {
        this.canRead = canRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getRecevUserId() {
        return recevUserId;
    }

    public void setRecevUserId(long recevUserId) {
        this.recevUserId = recevUserId;
    }

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public int getRecevStatus() {
        return recevStatus;
    }

    public void setRecevStatus(int recevStatus) {
        this.recevStatus = recevStatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSendNickName() {
        return sendNickName;
    }

    public void setSendNickName(String sendNickName) {
        this.sendNickName = sendNickName;
    }

    public String getSendIcon() {
        return sendIcon;
    }

    public void setSendIcon(String sendIcon) {
        this.sendIcon = sendIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
