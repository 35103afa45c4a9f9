package com.dalvanix.lhm.bean.response;

/**
 * User profile; also the request body of updateUserDetailRequest, which sends only the fields set.
 */
public class UserDetailResponse {

    /**
     * "1" 男, "2" 女
     */
    private String sex;
    private String birthday;
    private String city;
    private String interest;
    private String profession;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
