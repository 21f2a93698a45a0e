/*
 * Carries one user's profile as a serializable bean of independent fields. Every field has a
 * getter and setter that store and return the value unchanged. Several String fields start as the
 * empty string and the rest as null. Int fields start at 0, except constellationId at 1. hashCode
 * is derived from id alone.
 */
package com.pelneno.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    /**
     * Serializing a User with a non-null auth works only if that Auth object is itself
     * serializable, and the same holds for the charm list.
     */
    private Auth auth;
    private String label;
    /**
     * desc starts as the empty string and is separate from description, which starts null; getDesc
     * and getDescription never read each other's field.
     */
    private String desc = "";
    private String condition;
    /**
     * click and maxClick are separate ints; setClick does not compare against maxClick, so click
     * can be stored above it.
     */
    private int click;
    private int maxClick;
    private String fromChannel;
    /**
     * regTime19 and regDate are separate strings, regTime19 starting null and regDate empty;
     * setting one leaves the other unchanged.
     */
    private String regTime19;
    private String updateTime19;
    private int photoLimit = 0;
    private int functionLevel = 0;
    private int photoCount = 0;

    /**
     * These accessors sit above their fields, which Java allows because fields are visible
     * throughout the class body regardless of declaration order.
     */
    public int getCreditGrade() {
		return creditGrade;
	}

	public void setCreditGrade(int creditGrade) {
		this.creditGrade = creditGrade;
	}

	public int getMemberCertification() {
		return memberCertification;
	}

	public void setMemberCertification(int memberCertification) {
		this.memberCertification = memberCertification;
	}

	/**
	 * creditGrade and memberCertification have no initializer, so they read 0 until set; the
	 * explicit 0 on advReg gives the same value.
	 */
	private int advReg = 0;
    private int creditGrade;
    private int memberCertification;

    private String animal = "";
    private int autoId;
    private int avoirdupois;
    private int beerId;

    /**
     * birghday keeps this spelling in the field and in both accessors, and starts as an empty
     * string rather than null.
     */
    private String birghday = "";
    private int bloodId;
    private int bodybuildId;
    private int characterId;
    /**
     * constellationId is the only int field here with a non-zero default, so a fresh User reports
     * 1, not 0, until setConstellationId is called.
     */
    private int constellationId = 1;

    private String description;
    private int educationId = 0;
    private int faceDescId;
    private int haveBabeId;
    private int homeplaceCityId;
    private int homeplaceProvinceId;

    /**
     * icon and iconSmall start as empty strings, so concatenating them into a URL before they are
     * set adds nothing instead of the text null.
     */
    private String icon = "";
    private String iconSmall = "";
    /**
     * id is a long, but hashCode below keeps only its low 32 bits.
     */
    private long id;
    private String identityCard = "";
    private int infoLevel;
    private int inhabitCityId;
    private int inhabitProvinceId;
    
    private int languageId;
    private String lastLoginDate = "";
    private int level;
    private int loveStatusId;
    private int marriageId;
    private int nationId;
    private int needBabeId;
    private String nickname = "";
    private String online;
    private String password;
    private String qq;
    private String realname = "";
    private String regDate = "";
    private int regType;
    private int religionId;
    /**
     * sex and sexFirst are plain ints with no range check; any int is stored as given.
     */
    private int sex;
    private int smokingId;
    private int stature;
    /**
     * username has no initializer, unlike nickname and realname, so getUsername returns null until
     * set.
     */
    private String username;
    private int workMoneyId;
    private int age;
    private String mobile = "";
    private int callingId;
    private int loveTest;
    private String email = "";
    private int houseId;
    /**
     * beforLastLoginDate, like lastLoginDate, starts as an empty string; the two are independent
     * and nothing here copies one into the other.
     */
    private String beforLastLoginDate = "";
    private int check;
    private int like;
    private int call;
    private int showType;
    private String show;
    private int mtProvinceId;
    /**
     * mtAge and mtStature are each a single String, whereas MatcherTerm keeps separate int start
     * and end values; converting between them is left to callers.
     */
    private String mtAge;
    private String mtStature;
    private int mtEducationId;
    private int mtWorkMoneyId;
    /**
     * distance is stored as a String, so any number in it must be parsed by the caller.
     */
    private String distance;
    private int specificId;
    private int diffAreaLove;
    private int sexFirst;
    /**
     * charm has no initializer, so getCharm returns null until setCharm is called.
     */
    private List<Integer> charm;
    private String weChat;

    public int getBalanceNum() {
		return balanceNum;
	}

	public void setBalanceNum(int balanceNum) {
		this.balanceNum = balanceNum;
	}

	/**
	 * balanceNum is declared after its accessors and defaults to 0.
	 */
	private int balanceNum;

    /**
     * online is held as a String, not a boolean, and is null until set.
     */
    public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeChat() {
		return weChat;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}

	/**
	 * Returns the stored Auth object itself, null until setAuth is called.
	 */
	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getMaxClick() {
		return maxClick;
	}

	public void setMaxClick(int maxClick) {
		this.maxClick = maxClick;
	}

	public String getFromChannel() {
		return fromChannel;
	}

	public void setFromChannel(String fromChannel) {
		this.fromChannel = fromChannel;
	}

	public String getRegTime19() {
		return regTime19;
	}

	public void setRegTime19(String regTime19) {
		this.regTime19 = regTime19;
	}

	public String getUpdateTime19() {
		return updateTime19;
	}

	public void setUpdateTime19(String updateTime19) {
		this.updateTime19 = updateTime19;
	}

	public int getPhotoLimit() {
		return photoLimit;
	}

	public void setPhotoLimit(int photoLimit) {
		this.photoLimit = photoLimit;
	}

	public int getFunctionLevel() {
		return functionLevel;
	}

	public void setFunctionLevel(int functionLevel) {
		this.functionLevel = functionLevel;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getAdvReg() {
		return advReg;
	}

	public void setAdvReg(int advReg) {
		this.advReg = advReg;
	}

	public String getAnimal() {
		return animal;
	}

	public void setAnimal(String animal) {
		this.animal = animal;
	}

	public int getAutoId() {
		return autoId;
	}

	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}

	public int getAvoirdupois() {
		return avoirdupois;
	}

	public void setAvoirdupois(int avoirdupois) {
		this.avoirdupois = avoirdupois;
	}

	public int getBeerId() {
		return beerId;
	}

	public void setBeerId(int beerId) {
		this.beerId = beerId;
	}

	public String getBirghday() {
		return birghday;
	}

	public void setBirghday(String birghday) {
		this.birghday = birghday;
	}

	public int getBloodId() {
		return bloodId;
	}

	public void setBloodId(int bloodId) {
		this.bloodId = bloodId;
	}

	public int getBodybuildId() {
		return bodybuildId;
	}

	public void setBodybuildId(int bodybuildId) {
		this.bodybuildId = bodybuildId;
	}

	public int getCharacterId() {
		return characterId;
	}

	public void setCharacterId(int characterId) {
		this.characterId = characterId;
	}

	public int getConstellationId() {
		return constellationId;
	}

	public void setConstellationId(int constellationId) {
		this.constellationId = constellationId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getEducationId() {
		return educationId;
	}

	public void setEducationId(int educationId) {
		this.educationId = educationId;
	}

	public int getFaceDescId() {
		return faceDescId;
	}

	public void setFaceDescId(int faceDescId) {
		this.faceDescId = faceDescId;
	}

	public int getHaveBabeId() {
		return haveBabeId;
	}

	public void setHaveBabeId(int haveBabeId) {
		this.haveBabeId = haveBabeId;
	}

	public int getHomeplaceCityId() {
		return homeplaceCityId;
	}

	public void setHomeplaceCityId(int homeplaceCityId) {
		this.homeplaceCityId = homeplaceCityId;
	}

	public int getHomeplaceProvinceId() {
		return homeplaceProvinceId;
	}

	public void setHomeplaceProvinceId(int homeplaceProvinceId) {
		this.homeplaceProvinceId = homeplaceProvinceId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconSmall() {
		return iconSmall;
	}

	public void setIconSmall(String iconSmall) {
		this.iconSmall = iconSmall;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public int getInfoLevel() {
		return infoLevel;
	}

	public void setInfoLevel(int infoLevel) {
		this.infoLevel = infoLevel;
	}

	public int getInhabitCityId() {
		return inhabitCityId;
	}

	public void setInhabitCityId(int inhabitCityId) {
		this.inhabitCityId = inhabitCityId;
	}

	public int getInhabitProvinceId() {
		return inhabitProvinceId;
	}

	public void setInhabitProvinceId(int inhabitProvinceId) {
		this.inhabitProvinceId = inhabitProvinceId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public int getLoveStatusId() {
		return loveStatusId;
	}

	public void setLoveStatusId(int loveStatusId) {
		this.loveStatusId = loveStatusId;
	}

	public int getMarriageId() {
		return marriageId;
	}

	public void setMarriageId(int marriageId) {
		this.marriageId = marriageId;
	}

	public int getNationId() {
		return nationId;
	}

	public void setNationId(int nationId) {
		this.nationId = nationId;
	}

	public int getNeedBabeId() {
		return needBabeId;
	}

	public void setNeedBabeId(int needBabeId) {
		this.needBabeId = needBabeId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public int getRegType() {
		return regType;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public int getReligionId() {
		return religionId;
	}

	public void setReligionId(int religionId) {
		this.religionId = religionId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSmokingId() {
		return smokingId;
	}

	public void setSmokingId(int smokingId) {
		this.smokingId = smokingId;
	}

	public int getStature() {
		return stature;
	}

	public void setStature(int stature) {
		this.stature = stature;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getWorkMoneyId() {
		return workMoneyId;
	}

	public void setWorkMoneyId(int workMoneyId) {
		this.workMoneyId = workMoneyId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getCallingId() {
		return callingId;
	}

	public void setCallingId(int callingId) {
		this.callingId = callingId;
	}

	public int getLoveTest() {
		return loveTest;
	}

	public void setLoveTest(int loveTest) {
		this.loveTest = loveTest;
	}

	/**
	 * Runs only the field initializers above, leaving every other field at its Java default.
	 */
	public User() {
		super();
	}

	/**
	 * Casting the long id to int keeps its low 32 bits, so id 4294967297 gives 1, the same as id
	 * 1; equals is not overridden, so two User objects with the same id are still distinct entries
	 * in hash-based collections.
	 */
	@Override
	public int hashCode() {
		return (int) id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getHouseId() {
		return houseId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public String getBeforLastLoginDate() {
		return beforLastLoginDate;
	}

	public void setBeforLastLoginDate(String beforLastLoginDate) {
		this.beforLastLoginDate = beforLastLoginDate;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCall() {
		return call;
	}

	public void setCall(int call) {
		this.call = call;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public int getMtProvinceId() {
		return mtProvinceId;
	}

	public void setMtProvinceId(int mtProvinceId) {
		this.mtProvinceId = mtProvinceId;
	}

	public String getMtAge() {
		return mtAge;
	}

	public void setMtAge(String mtAge) {
		this.mtAge = mtAge;
	}

	public String getMtStature() {
		return mtStature;
	}

	public void setMtStature(String mtStature) {
		this.mtStature = mtStature;
	}

	public int getMtEducationId() {
		return mtEducationId;
	}

	public void setMtEducationId(int mtEducationId) {
		this.mtEducationId = mtEducationId;
	}

	public int getMtWorkMoneyId() {
		return mtWorkMoneyId;
	}

	public void setMtWorkMoneyId(int mtWorkMoneyId) {
		this.mtWorkMoneyId = mtWorkMoneyId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSpecificId() {
		return specificId;
	}

	public void setSpecificId(int specificId) {
		this.specificId = specificId;
	}

	public int getDiffAreaLove() {
		return diffAreaLove;
	}

	public void setDiffAreaLove(int diffAreaLove) {
		this.diffAreaLove = diffAreaLove;
	}

	public int getSexFirst() {
		return sexFirst;
	}

	public void setSexFirst(int sexFirst) {
		this.sexFirst = sexFirst;
	}

	public List<Integer> getCharm() {
		return charm;
	}

	/**
	 * Stores the given list itself, so later changes made through the caller's reference or
	 * through getCharm show up in this User.
	 */
	public void setCharm(List<Integer> charm) {
		this.charm = charm;
	}
}
