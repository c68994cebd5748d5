/*
 * Checks ActionQueue's scheduling with actions that only record their badge into a list when they
 * run. The first action added to an idle queue runs at once and the rest wait. Each popNext then
 * runs the waiting action with the lowest priority value, and ties go in the order they were
 * added. An exclusive action empties the queue except for actions marked keep-on-exclusive, and an
 * action whose id matches the running or a waiting one is dropped unless it allows duplicates.
 */
package com.tallatix.android.component.actionqueue;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionQueueTest {

    /**
     * Badges in the order their onAction ran; JUnit makes a new test object for each test, so each
     * test starts with an empty list.
     */
    private final List<String> ran = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Badge "K:n": the id is taken from the kind K, so two badges of one kind share an id. */
    private class Recorded extends Action<String> {
        Recorded(String badge, ActionConfig config) {
            super(context, badge, config);
        }

        @Override
        public void onAction() {
            ran.add(getBadge());
        }

        @Override
        public int createId() {
            // The character code of the badge's first letter, so "B:x" and "B:late" both get 66.
            return getBadge().charAt(0);
        }

        @Override
        public ActionConfig createConfig() {
            return null;
        }

        @Override
        public void onDestroy() {
        }
    }

    private Recorded action(String badge, ActionConfig.Builder builder) {
        return new Recorded(badge, builder.build());
    }

    /**
     * Ten pops are more than the three actions any test leaves waiting, so the later pops find the
     * queue empty.
     */
    private void drain(ActionQueue queue) {
        for (int i = 0; i < 10; i++) queue.popNext();
    }

    @Test
    public void runsOneAtATimeByPriorityThenOrder() {
        ActionQueue queue = new ActionQueue();
        queue.add(action("A:running", new ActionConfig.Builder()));
        queue.add(action("B:late", new ActionConfig.Builder().setPriority(5)));
        queue.add(action("C:first", new ActionConfig.Builder().setPriority(1)));
        queue.add(action("D:second", new ActionConfig.Builder().setPriority(1)));
        // Only A ran, because the queue was idle when it came; B, C and D wait.
        assertEquals(Arrays.asList("A:running"), ran);
        assertEquals(3, queue.size());

        drain(queue);
        // C and D share priority 1 and keep their order of adding, and B's priority 5 puts it
        // last.
        assertEquals(Arrays.asList("A:running", "C:first", "D:second", "B:late"), ran);
    }

    @Test
    public void exclusiveActionDropsTheQueueButKeepsMarkedOnes() {
        ActionQueue queue = new ActionQueue();
        queue.add(action("A:running", new ActionConfig.Builder()));
        queue.add(action("B:dropped", new ActionConfig.Builder().setPriority(2)));
        queue.add(action("C:kept", new ActionConfig.Builder().setPriority(3).setKeepOnExclusive(true)));
        queue.add(action("E:exclusive", new ActionConfig.Builder().setPriority(1).setExclusive(true)));

        drain(queue);
        assertEquals(Arrays.asList("A:running", "E:exclusive", "C:kept"), ran);
    }

    @Test
    public void duplicatesAreDroppedUnlessAllowed() {
        ActionQueue queue = new ActionQueue();
        queue.add(action("A:running", new ActionConfig.Builder()));
        // same id as the running action
        queue.add(action("A:other", new ActionConfig.Builder()));
        queue.add(action("B:x", new ActionConfig.Builder()));
        queue.add(action("B:x", new ActionConfig.Builder()));
        queue.add(action("C:y", new ActionConfig.Builder().setAllowDuplicate(true)));
        queue.add(action("C:y", new ActionConfig.Builder().setAllowDuplicate(true)));
        // Of the five adds after A, only the first B:x and both C:y stay queued, which makes 3.
        assertEquals(3, queue.size());

        drain(queue);
        assertEquals(Arrays.asList("A:running", "B:x", "C:y", "C:y"), ran);
    }
}
