/*
 * Holds the answer options of one question, one field per option letter from A to G, each an Item.
 * An option that is never set stays null.
 */
package com.obsarix.designrescollection.entity;

/**
 * There is no list or index access, so a caller wanting the options in order must call getA
 * through getG in turn and skip nulls.
 */
public class QuestionItem {

    /**
     * A : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * B : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * C : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * D : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * E : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * F : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     * G : {"content":"选项内容","picture":"选项内容图片地址","voice_type":"多媒体类型","voice_url":"多媒体地址"}
     */
    private Item A;
    /**
     * Field names are the single option letters, matching the keys shown in the block comment
     * above.
     */
    private Item B;
    private Item C;
    private Item D;
    private Item E;
    private Item F;
    private Item G;

    public Item getA() {
        return A;
    }

    public void setA(Item A) {
        this.A = A;
    }

    public Item getB() {
        return B;
    }

    public void setB(Item B) {
        this.B = B;
    }

    public Item getC() {
        return C;
    }

    public void setC(Item C) {
        this.C = C;
    }

    public Item getD() {
        return D;
    }

    public void setD(Item D) {
        this.D = D;
    }

    public Item getE() {
        return E;
    }

    public void setE(Item E) {
        this.E = E;
    }

    public Item getF() {
        return F;
    }

    public void setF(Item F) {
        this.F = F;
    }

    public Item getG() {
        return G;
    }

    public void setG(Item G) {
        this.G = G;
    }

}
