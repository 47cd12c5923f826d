/*
 * Parses one poll question and its answers from JSON, and tracks which answer the user has picked.
 * The constructor reads the fields, maps the AnswerViewMode code to QuestionTypeEnum, then builds
 * the answers from the answerArr object and sorts them by sort order. Each Answer writes itself
 * back to its question when selected, and isValid checks that choice. createHintAnswer can add a
 * placeholder answer that sorts first but never counts as a valid choice.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PollQuestion implements Serializable, Comparable<PollQuestion> {

    /**
     * String codes matched against the AnswerViewMode value in setQuestionTypeEnum.
     */
    private final static String RADIO_BUTTON_TYPE_CODE = "1";
    private final static String SELECT_TYPE_CODE = "2";
    private final static String CHECK_BOX_TYPE_CODE = "3";

    public enum QuestionTypeEnum {
        RADIO_BUTTON_TYPE,
        SELECT_TYPE,
        CHECK_BOX_TYPE
    }


    private final static long serialVersionUID = -7141977849478237358L;
    private String id, questionDescription, questionType;
    private int sortOrder;
    private List<Answer> answers;
    /**
     * The last answer passed true to setSelected; it stays null until that first happens.
     */
    private PollQuestion.Answer selectedAnswer;
    private QuestionTypeEnum questionTypeEnum;

    public PollQuestion(JSONObject jsonObject) {
        id = Parser.jsonParse(jsonObject, "id", "");
        // The radio-button code is the default passed for this read.
        questionType = Parser.jsonParse(jsonObject, "AnswerViewMode", RADIO_BUTTON_TYPE_CODE);
        sortOrder = Parser.jsonParse(jsonObject, "sort_order", 0);
        questionDescription = Parser.jsonParse(jsonObject, "Q_Des", "");
        // Must run after questionType is read, because it switches on that value. setAnswers runs
        // last and creates the answers list.
        setQuestionTypeEnum();
        setAnswers(jsonObject);
    }

    /**
     * A code other than "1", "2" or "3" matches no case and leaves questionTypeEnum null.
     */
    private void setQuestionTypeEnum() {
        switch (questionType) {
            case SELECT_TYPE_CODE:
                questionTypeEnum = QuestionTypeEnum.SELECT_TYPE;
                break;
            case RADIO_BUTTON_TYPE_CODE:
                questionTypeEnum = QuestionTypeEnum.RADIO_BUTTON_TYPE;
                break;
            case CHECK_BOX_TYPE_CODE:
                questionTypeEnum = QuestionTypeEnum.CHECK_BOX_TYPE;
        }
    }

    public String getId() {

        return id;
    }


    public String getQuestionType() {
        return questionType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * Starts a fresh list, then adds one Answer for each key of the answerArr object. The JSON key
     * order does not matter, because the list is sorted at the end.
     */
    private void setAnswers(JSONObject jsonObject) {
        answers = new ArrayList<>();
        JSONObject answersJsonObject = Parser.jsonParse(jsonObject, "answerArr", new JSONObject());
        Iterator keys = answersJsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONObject answerJsonObject = Parser.jsonParse(answersJsonObject, key, new JSONObject());
            Answer answer = new Answer(this, answerJsonObject);
            answers.add(answer);
        }

        // Uses Answer.compareTo, so the lowest sort order comes first.
        Collections.sort(answers);
    }


    public PollQuestion.QuestionTypeEnum getQuestionTypeEnum() {
        return questionTypeEnum;
    }

    /**
     * An inner, non-static class, so each Answer is tied to an enclosing PollQuestion, which
     * setSelected updates. Both places in this class that create an Answer pass this, so the
     * question field and the enclosing instance are the same object.
     */
    public class Answer implements Serializable, Comparable<Answer> {
        /**
         * The id and sort order given to the placeholder built by createHintAnswer. Sort order 0
         * puts it ahead of parsed answers, whose sort orders start at 1 when AnswerSort is 0 or
         * more.
         */
        final static String HINT_ANSWER_ID = "-9999";
        final static int HINT_ANSWER_SORT_ORDER = 0;
        private final static String ABSOLUTE_ANSWER = "0";
        private final static long serialVersionUID = -7349376873489035596L;
        private String id, qNum, answerCode, answerText, asnwerMessage;
        private int sortOrder;
        /**
         * Answers start enabled; only setEnable changes this.
         */
        private boolean isEnable = true;
        private PollQuestion question;
        private boolean isSelected;

        /**
         * Leaves every text field unset. It is used for the hint answer, whose fields
         * createHintAnswer assigns directly afterwards.
         */
        Answer(PollQuestion question){
            this.question = question;
        }

        Answer(PollQuestion question, JSONObject jsonObject) {
            this.question = question;
            id = Parser.jsonParse(jsonObject, "id", "");
            qNum = Parser.jsonParse(jsonObject, "QNum", "");
            answerCode = Parser.jsonParse(jsonObject, "ANswerCode", "");
            // One is added so that an AnswerSort of 0 becomes 1, which keeps 0 for the hint
            // answer; for example, AnswerSort 2 becomes 3.
            sortOrder = Parser.jsonParse(jsonObject, "AnswerSort", 0) + 1;
            answerText = Parser.jsonParse(jsonObject, "AnsText", "");
            asnwerMessage = Parser.jsonParse(jsonObject, "id", "");
        }

        public PollQuestion getQuestion() {
            return question;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getqNum() {
            return qNum;
        }

        public String getAnswerCode() {
            return answerCode;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getAnswerText() {
            return answerText;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public String getAsnwerMessage() {
            return asnwerMessage;
        }

        /**
         * True when the answer code is exactly the text "0".
         */
        public boolean isAbsoluteAnswer() {
            return ABSOLUTE_ANSWER.equals(answerCode);
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Setting false clears only this answer's flag, and the question's selectedAnswer keeps
         * pointing at the last answer set true. Selecting a different answer does not clear the
         * earlier answer's isSelected.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
            if (selected)
                PollQuestion.this.selectedAnswer = this;
        }

        /**
         * Negative when this answer's sort order is smaller, so sorting puts the hint answer (0)
         * before parsed answers.
         */
        @Override
        public int compareTo(Answer another) {
            return getSortOrder() - another.getSortOrder();
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }

        /**
         * The hint is recognised by its fixed id rather than by sort order, because a parsed
         * answer with AnswerSort -1 would also end up with sort order 0.
         */
        boolean isHintAnswer(){
            return id.equals(HINT_ANSWER_ID);
        }


    }

    /**
     * False when nothing has been selected, or when the selected answer is the hint placeholder.
     */
    public boolean isValid() {
        return selectedAnswer != null && !selectedAnswer.isHintAnswer();
    }


    /**
     * Orders questions by ascending sort_order, the same rule used for answers within a question.
     */
    @Override
    public int compareTo(PollQuestion another) {
        return getSortOrder() - another.getSortOrder();
    }

    /**
     * Builds a placeholder with the given text, adds it to answers and re-sorts, which moves it to
     * the front. It can be selected, but isValid then still returns false. Each call adds another
     * placeholder.
     */
    public Answer createHintAnswer(String hintText) {
        Answer answer = new PollQuestion.Answer(this);
        answer.id = Answer.HINT_ANSWER_ID;
        answer.sortOrder = Answer.HINT_ANSWER_SORT_ORDER;
        answer.answerText = hintText;
        answers.add(answer);
        // Collections.sort is stable, so answers that share a sort order keep their relative
        // order.
        Collections.sort(answers);
        return answer;
    }
}
